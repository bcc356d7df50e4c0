// Stand-in for Minecraft's ByteBufCodecs: the wire formats of the basic types.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    /** Seven bits a byte, low bits first, the top bit set while more bytes follow. */
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of((buffer, value) -> {
        long rest = value;
        while ((rest & ~0x7FL) != 0L) {
            buffer.writeByte((int) (rest & 0x7FL) | 0x80);
            rest >>>= 7;
        }
        buffer.writeByte((int) rest);
    }, buffer -> {
        long value = 0L;
        int shift = 0;
        byte next;
        do {
            next = buffer.readByte();
            value |= (long) (next & 0x7F) << shift;
            shift += 7;
        } while ((next & 0x80) != 0);
        return value;
    });
    /** A VAR_LONG byte count, then the UTF-8 bytes. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buffer, value) -> {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        VAR_LONG.encode(buffer, (long) bytes.length);
        buffer.writeBytes(bytes);
    }, buffer -> {
        byte[] bytes = new byte[(int) (long) VAR_LONG.decode(buffer)];
        buffer.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    });

    private ByteBufCodecs() {
    }
}
