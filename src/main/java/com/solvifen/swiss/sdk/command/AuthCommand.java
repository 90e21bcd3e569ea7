/*
 * Builds the body of an auth packet. encode keeps the command's data before handing off to
 * PacketBuilder.encode, and buildBody places that data into a LONG_EMPTY_BODY template only for
 * SN_AUTH_RESPONSE commands.
 */
package com.solvifen.swiss.sdk.command;

import com.solvifen.swiss.sdk.core.model.CommandType;
import com.solvifen.swiss.sdk.module.command.ModuleCommand;
import com.solvifen.swiss.sdk.packet.PacketBuilder;

public class AuthCommand extends PacketBuilder {

    private byte[] payload3 = null;


    @Override
    public byte[] encode(ModuleCommand mc) {
        // Stored in a field because buildBody reads this field rather than the command's data.
        payload3 = mc.getData();
        return super.encode(mc);
    }


    @Override
    public byte[] buildBody(ModuleCommand mc) {
        byte[] data =new byte[LONG_EMPTY_BODY.length] ;
        // Any other command type gets an all-zero body of the template's length.
        if (CommandType.SN_AUTH_RESPONSE.getValue() == mc.getType()) {
            System.arraycopy(LONG_EMPTY_BODY, 0, data, 0, LONG_EMPTY_BODY.length);
            // The data starts at offset 4, after the template's first four bytes.
            System.arraycopy(payload3, 0, data, 4, payload3.length);
        }

        return data;
    }


}
