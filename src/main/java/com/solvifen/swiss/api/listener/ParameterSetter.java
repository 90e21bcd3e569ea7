package com.solvifen.swiss.api.listener;

import com.solvifen.swiss.settings.ResultCode;

/**
 * Progress and result of a firmware transfer started by DeviceFacade.upgradeFirmware.
 */
public interface ParameterSetter {
    void onResult(ResultCode code);

    void onProgress(long done, long total);
}
