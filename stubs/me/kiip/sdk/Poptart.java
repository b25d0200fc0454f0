// Stand-in for Kiip's Poptart: a reward the player can be shown.
package me.kiip.sdk;

import android.content.Context;

public interface Poptart {
    void show(Context context);
}
