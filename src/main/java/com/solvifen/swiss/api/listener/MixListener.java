package com.solvifen.swiss.api.listener;

import com.solvifen.swiss.settings.SoundMode;
import com.solvifen.swiss.settings.Timbre;

/**
 * Timbre (StateHandler 30015) and sound mode (StateHandler 30016) reported by the headset.
 */
public interface MixListener {
    void onTimbreChanged(Timbre timbre);

    void onSoundModeChanged(SoundMode mode);
}
