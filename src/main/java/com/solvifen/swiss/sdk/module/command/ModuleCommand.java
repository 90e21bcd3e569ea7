package com.solvifen.swiss.sdk.module.command;

import com.solvifen.swiss.sdk.core.model.CommandType;

/**
 * One request to the headset as the packet builders read it: the command (written as the command
 * id of the extension header), the sub-code (extraValue, body bytes 2-3), a value (body bytes 2-5
 * or 4-5 by builder) and a raw payload for DFU data and the serial-number answer.
 */
public class ModuleCommand {

    private final CommandType command;
    /**
     * 0 when the command has no sub-code.
     */
    private final int extraValue;
    private final int value;
    /**
     * Null unless the caller passed a byte[] param.
     */
    private final byte[] data;

    /**
     * The array is kept as given, not copied, so later changes to it reach the frame.
     */
    public ModuleCommand(CommandType command, int extraValue, int value, byte[] data) {
        this.command = command;
        this.extraValue = extraValue;
        this.value = value;
        this.data = data;
    }

    /**
     * The same number as getType; the builders write it into the header.
     */
    public int getCommandId() {
        return command.getValue();
    }

    /**
     * The command's value too: OtaCommand tells begin, data and end by it, AuthCommand the answer.
     */
    public int getType() {
        return command.getValue();
    }

    public int getExtraValue() {
        return extraValue;
    }

    public int getValue() {
        return value;
    }

    public byte[] getData() {
        return data;
    }
}
