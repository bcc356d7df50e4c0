// Stand-in for Minecraft's Font: text is captured, not drawn, so it has no glyphs.
package net.minecraft.client.gui;

public class Font {
}
