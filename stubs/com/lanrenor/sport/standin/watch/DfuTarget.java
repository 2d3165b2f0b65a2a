// Stand-in watch (a device, not rebuilt): its bootloader's side of Nordic secure DFU, the plainest
// form. Control point 8ec90001 takes Select (06 type), Create (01 type size), Set PRN (02 n),
// Calculate checksum (03) and Execute (04) and answers each with 60 op status [fields], little
// endian; packet 8ec90002 takes the bytes of the current object. The init packet (command object)
// of the stand-in's packages is text: "fw_version=0202.04.07" and "app_size=N" lines (a real
// one carries the same two fields encoded). Once app_size bytes of data are executed the update
// is done.
package com.lanrenor.sport.standin.watch;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

class DfuTarget {
    private static final int COMMAND = 1;
    private static final int DATA = 2;
    private static final int SUCCESS = 1;
    private static final int OP_NOT_SUPPORTED = 2;
    private static final int INVALID_OBJECT = 5;

    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private int type;
    private int executed;
    private String version;
    private int appSize = -1;

    /** The firmware version of a completed update, else null. */
    synchronized String installed() {
        return appSize >= 0 && executed >= appSize ? version : null;
    }

    /** Bytes written to the packet characteristic: the current object's. */
    synchronized void onPacket(byte[] value) {
        (type == COMMAND ? command : data).write(value, 0, value.length);
    }

    /** A control point write; the response to notify. */
    synchronized byte[] onControl(byte[] value) {
        int op = value[0] & 0xff;
        switch (op) {
            case 0x06: { // select: max size, offset, crc of that object type
                type = value[1];
                ByteArrayOutputStream object = type == COMMAND ? command : data;
                return response(op, SUCCESS, type == COMMAND ? 256 : 4096, object.size(), crc(object));
            }
            case 0x01: // create
                type = value[1];
                if (type == COMMAND) {
                    command.reset();
                } else {
                    truncate(executed);
                }
                return response(op, SUCCESS);
            case 0x02: // packet receipt notifications: not sent by this stand-in
                return response(op, SUCCESS);
            case 0x03: { // checksum of what was received of this type
                ByteArrayOutputStream object = type == COMMAND ? command : data;
                return response(op, SUCCESS, object.size(), crc(object));
            }
            case 0x04: // execute
                if (type == COMMAND) {
                    return response(op, readInitPacket() ? SUCCESS : INVALID_OBJECT);
                }
                executed = data.size();
                return response(op, SUCCESS);
            default:
                return new byte[]{0x60, (byte) op, OP_NOT_SUPPORTED};
        }
    }

    private boolean readInitPacket() {
        String text = new String(command.toByteArray(), StandardCharsets.UTF_8);
        Matcher v = Pattern.compile("fw_version=(\\S+)").matcher(text);
        Matcher s = Pattern.compile("app_size=(\\d+)").matcher(text);
        if (!v.find() || !s.find()) {
            return false;
        }
        version = v.group(1);
        appSize = Integer.parseInt(s.group(1));
        return true;
    }

    private void truncate(int size) {
        byte[] kept = data.toByteArray();
        data.reset();
        data.write(kept, 0, Math.min(size, kept.length));
    }

    private static int crc(ByteArrayOutputStream object) {
        CRC32 crc = new CRC32();
        crc.update(object.toByteArray());
        return (int) crc.getValue();
    }

    private static byte[] response(int op, int status, int... fields) {
        ByteBuffer out = ByteBuffer.allocate(3 + 4 * fields.length).order(ByteOrder.LITTLE_ENDIAN);
        out.put((byte) 0x60).put((byte) op).put((byte) status);
        for (int field : fields) {
            out.putInt(field);
        }
        return out.array();
    }
}
