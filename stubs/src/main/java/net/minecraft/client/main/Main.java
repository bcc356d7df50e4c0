// Stand-in for the game's launcher and NeoForge's mod loader: loads the mod, starts a server with client and
// server in one process, as in single-player, and runs console verbs read from standard input, one a line.
package net.minecraft.client.main;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public class Main {
    static {
        // The mod's log lines go to standard output, between the lines the console prints.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
    }

    private final Path runDir;
    private final PrintStream out;
    private final String modId;
    private final MinecraftServer server;
    private List<SimpleJsonResourceReloadListener> reloadListeners = List.of();
    private ServerPlayer current;

    public Main(Path runDir, PrintStream out) throws Exception {
        this.runDir = runDir;
        this.out = out;
        // Bootstrap: the vanilla blocks, items and entity types are registered first.
        Class.forName(Blocks.class.getName());
        Class.forName(EntityType.class.getName());
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        Minecraft.reset();
        IEventBus modBus = BusBuilder.builder().build();

        URL modsToml = Main.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        try (Reader reader = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
            List<com.electronwill.nightconfig.core.Config> mods = new TomlParser().parse(reader).get("mods");
            // Only the first entry of the mods list is read and loaded, unlike NeoForge, which
            // loads every mod the file declares.
            modId = mods.get(0).get("modId");
        }
        ModContainer container = new ModContainer();
        Path classesRoot = Path.of(modsToml.toURI()).getParent().getParent();
        for (Class<?> type : scanClasses(classesRoot)) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                Constructor<?> constructor = type.getConstructors()[0];
                // Every constructor parameter that is not an IEventBus receives the ModContainer,
                // whereas NeoForge matches each parameter by its type, such as ModContainer or
                // Dist.
                Object[] args = Stream.of(constructor.getParameterTypes()).map(parameter -> parameter == IEventBus.class ? modBus : container).toArray();
                constructor.newInstance(args);
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId)) {
                // Each matching class goes on the game bus whatever bus or side its annotation
                // names, unlike NeoForge, which honors both.
                NeoForge.EVENT_BUS.register(type);
            }
        }
        // RegisterEvent is posted once here; NeoForge posts it once for each registry, so its
        // handlers there see a different registry key each time.
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        // Only the COMMON config is loaded, from config/ under the run folder; NeoForge also loads
        // CLIENT and SERVER configs.
        ModConfigSpec common = container.configs().get(ModConfig.Type.COMMON);
        if (common != null) {
            loadConfig(common, runDir.resolve("config").resolve(modId + "-common.toml"));
        }

        server = new MinecraftServer(out);
        server.levels().put(Level.OVERWORLD, new ServerLevel(server, Level.OVERWORLD));
        for (Map.Entry<ResourceLocation, Path> dimension : dataFiles("dimension", false).entrySet()) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, dimension.getKey());
            server.levels().put(key, new ServerLevel(server, key));
        }
        // Listeners are gathered once at startup and reused by the reload verb, whereas NeoForge
        // posts AddReloadListenerEvent again on each data reload.
        reloadListeners = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners();
        reload();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands()));
        out.println("Loaded mod " + modId + " with levels " + server.levels().keySet().stream().map(key -> key.location().toString()).toList());
    }

    public static void main(String[] args) throws Exception {
        // The first argument is the run folder, where config/, playerdata/ and datapacks/ live.
        Path runDir = Path.of(args.length > 0 ? args[0] : ".");
        Files.createDirectories(runDir);
        Main main = new Main(runDir, System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            System.out.println("> " + line);
            if (!main.run(line)) {
                break;
            }
        }
    }

    /** Runs one console line; false once it was quit. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (line.isBlank()) {
                return true;
            }
            if (!words[0].equals("join") && !words[0].equals("quit") && !words[0].equals("reload") && !words[0].equals("tab") && current == null) {
                out.println("Nobody has joined yet");
                return true;
            }
            if (words[0].startsWith("/")) {
                command(line.trim().substring(1));
                return true;
            }
            switch (words[0]) {
                case "join" -> join(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 4);
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "tp" -> {
                    ServerLevel level = words.length > 4 ? server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.tryParse(words[4]))) : current.serverLevel();
                    current.teleportTo(level, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), 0.0F, 0.0F);
                    out.println(current.getScoreboardName() + " is at " + describe(current.position()) + " in " + level.dimension().location());
                }
                case "sneak" -> current.setShiftKeyDown(words[1].equals("on"));
                case "gamemode" -> {
                    current.setGameMode(GameType.byName(words[1], current.gameMode.getGameModeForPlayer()));
                    out.println(current.getScoreboardName() + " is in " + current.gameMode.getGameModeForPlayer().getName() + " mode");
                }
                case "give" -> {
                    Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.tryParse(words[1])).orElseThrow(() -> new IllegalArgumentException("Unknown item " + words[1]));
                    current.setMainHandItem(new ItemStack(item, words.length > 2 ? Integer.parseInt(words[2]) : 1));
                    out.println(current.getScoreboardName() + " holds " + describe(current.getMainHandItem()));
                }
                case "use" -> use(pos(words));
                case "place" -> place(pos(words));
                case "break" -> breakBlock(pos(words));
                case "block" -> block(pos(words));
                case "map" -> map(words.length > 1 ? Integer.parseInt(words[1]) : 24);
                case "entities" -> entities();
                case "hurt" -> hurt(words[1], Float.parseFloat(words[2]));
                case "screen" -> screen();
                case "click" -> click(Integer.parseInt(words[1]));
                case "esc" -> {
                    if (Minecraft.getInstance().screen != null) {
                        Minecraft.getInstance().screen.onClose();
                    }
                }
                case "tab" -> tab();
                case "reload" -> reload();
                case "quit" -> {
                    save();
                    return false;
                }
                default -> out.println("Unknown verb " + words[0]);
            }
        } catch (RuntimeException | IOException e) {
            out.println("Error: " + e);
        }
        return true;
    }

    private void command(String command) {
        try {
            server.getCommands().execute(command, new CommandSourceStack(current, current.permissionLevel()));
        } catch (CommandSyntaxException e) {
            out.println("[" + current.getScoreboardName() + "] " + e.getMessage());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void join(String name, int permissionLevel) throws IOException {
        current = server.getPlayerList().getPlayers().stream().filter(player -> player.getScoreboardName().equals(name)).findFirst().orElse(null);
        if (current == null) {
            ServerLevel overworld = server.getLevel(Level.OVERWORLD);
            current = new ServerPlayer(server, overworld, name, permissionLevel);
            // Player data is kept as a JSON object of attachment values only, not as the game's
            // NBT player file with inventory and position.
            Path saved = runDir.resolve("playerdata").resolve(name + ".json");
            if (Files.exists(saved)) {
                Map<String, JsonElement> attachments = JsonParser.parseString(Files.readString(saved)).getAsJsonObject().asMap();
                NeoForgeRegistries.ATTACHMENT_TYPES.entries().forEach((id, type) -> {
                    if (type.codec() != null && attachments.containsKey(id.toString())) {
                        ((Codec) type.codec()).parse(JsonOps.INSTANCE, attachments.get(id.toString()))
                                .resultOrPartial(error -> out.println("Cannot load " + id + " of " + name + ": " + error))
                                .ifPresent(value -> current.setData((AttachmentType) type, value));
                    }
                });
            }
            Vec3 spawn = Vec3.atBottomCenterOf(overworld.getSharedSpawnPos());
            current.moveTo(spawn.x, spawn.y, spawn.z, 0.0F, 0.0F);
            overworld.addFreshEntity(current);
            server.getPlayerList().getPlayers().add(current);
            out.println(name + " joined the game at " + describe(current.position()) + " (permission level " + permissionLevel + ")");
        } else {
            out.println(name + " is the current player");
        }
        // The console now shows this player's client, which has no screen open yet.
        if (Minecraft.getInstance().player != current) {
            Minecraft.getInstance().screen = null;
        }
        Minecraft.getInstance().player = current;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void save() throws IOException {
        Files.createDirectories(runDir.resolve("playerdata"));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Map<String, JsonElement> saved = new LinkedHashMap<>();
            NeoForgeRegistries.ATTACHMENT_TYPES.entries().forEach((id, type) -> {
                if (type.codec() != null && player.attachments().containsKey(type)) {
                    saved.put(id.toString(), ((Codec) type.codec()).write(player.getData((AttachmentType) type)));
                }
            });
            Files.writeString(runDir.resolve("playerdata").resolve(player.getScoreboardName() + ".json"), new GsonBuilder().setPrettyPrinting().create().toJson(saved));
            out.println("Saved " + player.getScoreboardName());
        }
    }

    private void tick(int count) {
        for (int index = 0; index < count; index++) {
            server.levels().values().forEach(Level::tickTime);
            for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
                // Only the Post tick events are posted here; NeoForge also posts
                // PlayerTickEvent.Pre and ClientTickEvent.Pre at the start of each tick.
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            }
            if (Minecraft.getInstance().screen != null) {
                Minecraft.getInstance().screen.tick();
            }
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    private void use(BlockPos pos) {
        ItemStack held = current.getMainHandItem();
        if (held.isEmpty()) {
            out.println("Nothing in hand");
            return;
        }
        out.println("Used " + BuiltInRegistries.ITEM.getKey(held.getItem()) + ": " + held.getItem().useOn(new UseOnContext(current.level(), current, held, pos))
                + ", hand holds " + describe(held));
    }

    private void place(BlockPos pos) {
        if (!(current.getMainHandItem().getItem() instanceof BlockItem item) || current.getMainHandItem().isEmpty()) {
            out.println("No block in hand");
            return;
        }
        // The block's default state is placed whatever is at the spot, unlike BlockItem placement
        // in the game, which asks the block for its placement state and needs a replaceable spot.
        BlockState state = item.getBlock().defaultBlockState();
        // The place event is posted before the block is set; NeoForge posts it after placing and
        // undoes the placement when it is canceled.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(current)).isCanceled()) {
            out.println("Placing was refused");
            return;
        }
        current.level().setBlockAndUpdate(pos, state);
        if (current.gameMode.getGameModeForPlayer() != GameType.CREATIVE) {
            current.getMainHandItem().shrink(1);
        }
        block(pos);
    }

    private void breakBlock(BlockPos pos) {
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(current)).isCanceled()) {
            out.println("Breaking was refused");
        } else {
            // The block becomes air with no drops, unlike a survival break in the game, which
            // drops the block's loot.
            current.level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
        block(pos);
    }

    private void block(BlockPos pos) {
        BlockState state = current.level().getBlockState(pos);
        String loot = current.level().getBlockEntity(pos) instanceof RandomizableContainerBlockEntity container && container.getLootTable() != null
                ? ", loot table " + container.getLootTable().location() : "";
        out.println("Block at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ": " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + loot);
    }

    /** The layer at the current player's feet, north up; a legend names each block shown. */
    private void map(int radius) {
        BlockPos center = current.blockPosition();
        Level level = current.level();
        Map<ResourceLocation, Character> symbols = new LinkedHashMap<>();
        String free = "#+%&$ABDEFGHIJKLNOQRSTUVWXYZ";
        for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
            StringBuilder row = new StringBuilder();
            for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
                BlockPos pos = new BlockPos(x, center.getY(), z);
                Entity entity = level.entities().stream().filter(candidate -> candidate.blockPosition().getX() == pos.getX() && candidate.blockPosition().getZ() == pos.getZ()
                        && Math.abs(candidate.blockPosition().getY() - pos.getY()) <= 1).findFirst().orElse(null);
                BlockState state = level.getBlockState(pos);
                if (entity == current) {
                    row.append('@');
                } else if (entity instanceof Player) {
                    row.append('P');
                } else if (entity instanceof Monster monster) {
                    row.append(monster.getPersistentData().getBoolean("rlw_boss") ? 'B' : 'M');
                } else if (state.getBlock() == Blocks.IRON_BARS) {
                    row.append('=');
                } else if (level.getBlockEntity(pos) != null) {
                    row.append('C');
                } else if (state.getBlock() != Blocks.AIR) {
                    ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                    row.append(symbols.computeIfAbsent(id, key -> free.charAt(Math.min(symbols.size(), free.length() - 1))));
                } else {
                    row.append(level.getBlockState(pos.offset(0, -1, 0)).getBlock() != Blocks.AIR ? '.' : ' ');
                }
            }
            out.println(row.toString().stripTrailing());
        }
        StringBuilder legend = new StringBuilder("Legend: @ you, P player, M monster, B boss, = iron bars, C container, . floor");
        symbols.forEach((id, symbol) -> legend.append(", ").append(symbol).append(' ').append(id));
        out.println(legend);
    }

    private void entities() {
        for (Entity entity : current.level().entities()) {
            if (entity.distanceToSqr(current.position()) > 128.0D * 128.0D) {
                continue;
            }
            StringBuilder line = new StringBuilder("#" + entity.getId() + " " + (entity instanceof Player player ? player.getScoreboardName() : entity.getType().toString())
                    + " at " + describe(entity.position()));
            if (entity instanceof LivingEntity living) {
                line.append(" health ").append(living.getHealth()).append(" / ").append(living.getMaxHealth());
            }
            if (entity instanceof ItemEntity item) {
                line.append(' ').append(describe(item.getItem()));
            }
            out.println(line.append(' ').append(entity.getPersistentData()));
        }
    }

    private void hurt(String target, float amount) {
        Entity entity = target.equals("me") ? current : current.level().entities().stream()
                .filter(candidate -> String.valueOf(candidate.getId()).equals(target)).findFirst().orElse(null);
        if (!(entity instanceof LivingEntity living)) {
            out.println("No living entity " + target);
            return;
        }
        float taken = living.hurt(amount);
        out.println(String.format("#%d took %.1f damage, health %.1f / %.1f%s", entity.getId(), taken, living.getHealth(), living.getMaxHealth(), living.isAlive() ? "" : ", died"));
    }

    private void screen() {
        var screen = Minecraft.getInstance().screen;
        if (screen == null) {
            out.println("No screen is open");
            return;
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0.0F);
        out.println("Screen: " + screen.getTitle().getString());
        graphics.lines().forEach(line -> out.println("  " + line));
        List<Button> buttons = screen.buttons();
        for (int index = 0; index < buttons.size(); index++) {
            out.println("  [" + (index + 1) + "] " + buttons.get(index).getMessage().getString() + (buttons.get(index).active ? "" : " (inactive)"));
        }
    }

    private void click(int number) {
        var screen = Minecraft.getInstance().screen;
        if (screen == null || number < 1 || number > screen.buttons().size()) {
            out.println("No button " + number);
        } else if (!screen.buttons().get(number - 1).active) {
            out.println("Button " + number + " is inactive");
        } else {
            screen.buttons().get(number - 1).onPress();
        }
    }

    private void tab() {
        BuiltInRegistries.CREATIVE_MODE_TAB.entries().forEach((id, tab) -> {
            if (id.getNamespace().equals(modId)) {
                out.println("Creative tab " + id + " \"" + tab.getDisplayName().getString() + "\":");
                for (Item item : tab.getDisplayItems()) {
                    out.println("  " + BuiltInRegistries.ITEM.getKey(item) + " \"" + net.minecraft.network.chat.Component.translatable(item.getDescriptionId()).getString() + "\"");
                }
            }
        });
    }

    /** Each listener gets the JSON files of its folder from the class path, then from run/datapacks/PACK/data/. */
    private void reload() throws IOException {
        for (SimpleJsonResourceReloadListener listener : reloadListeners) {
            Map<ResourceLocation, JsonElement> files = new LinkedHashMap<>();
            for (Map.Entry<ResourceLocation, Path> file : dataFiles(listener.directory(), true).entrySet()) {
                try {
                    files.put(file.getKey(), JsonParser.parseString(Files.readString(file.getValue())));
                } catch (JsonParseException e) {
                    out.println("Couldn't parse data file " + file.getKey() + " from " + file.getValue() + ": " + e.getMessage());
                }
            }
            listener.reload(files);
        }
    }

    private Map<ResourceLocation, Path> dataFiles(String directory, boolean withPacks) throws IOException {
        List<Path> dataRoots = new ArrayList<>();
        try {
            for (URL url : Collections.list(Main.class.getClassLoader().getResources("data"))) {
                dataRoots.add(Path.of(url.toURI()));
            }
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        // Packs come from datapacks/ in the run folder, taken in name order; the game keeps them
        // in the world folder and orders them by pack selection.
        Path packs = runDir.resolve("datapacks");
        if (withPacks && Files.isDirectory(packs)) {
            try (Stream<Path> list = Files.list(packs)) {
                list.sorted().map(pack -> pack.resolve("data")).filter(Files::isDirectory).forEach(dataRoots::add);
            }
        }
        Map<ResourceLocation, Path> files = new LinkedHashMap<>();
        for (Path root : dataRoots) {
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path namespace : namespaces.toList()) {
                    Path folder = namespace.resolve(directory);
                    if (!Files.isDirectory(folder)) {
                        continue;
                    }
                    try (Stream<Path> walk = Files.walk(folder)) {
                        walk.filter(file -> file.toString().endsWith(".json")).sorted().forEach(file -> {
                            String path = folder.relativize(file).toString().replace('\\', '/');
                            files.put(ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(), path.substring(0, path.length() - 5)), file);
                        });
                    }
                }
            }
        }
        return files;
    }

    /** Writes the file with its defaults and comments when missing; a value out of range goes back to its default. */
    private void loadConfig(ModConfigSpec spec, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).preserveInsertionOrder().sync().build()) {
            config.load();
            for (ModConfigSpec.ConfigValue<?> value : spec.values()) {
                Object raw = config.get(value.path());
                if (!value.load(raw)) {
                    if (raw != null) {
                        out.println("Config value " + value.path() + " = " + raw + " is not valid, reset to " + value.defaultValue());
                    }
                    config.set(value.path(), value.defaultValue());
                }
                config.setComment(value.path(), " " + value.comment().replace("\n", "\n "));
            }
            config.save();
        }
    }

    private static List<Class<?>> scanClasses(Path root) throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            // Nested classes, whose file names hold a dollar sign, are skipped, so their
            // annotations are never seen; NeoForge's scan covers nested classes too.
            for (Path file : walk.filter(path -> path.toString().endsWith(".class") && !path.toString().contains("$")).sorted().toList()) {
                String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.');
                try {
                    classes.add(Class.forName(name.substring(0, name.length() - 6), false, Main.class.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError e) {
                    // Not a loadable class of the mod.
                }
            }
        }
        return classes;
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private static String describe(Vec3 position) {
        return String.format("%.1f %.1f %.1f", position.x, position.y, position.z);
    }

    private static String describe(ItemStack stack) {
        return stack.isEmpty() ? "nothing" : stack.getCount() + " x " + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }
}
