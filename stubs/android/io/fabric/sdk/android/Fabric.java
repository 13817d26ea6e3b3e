// Stand-in for Fabric crash reporting: does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Fabric fabric) {
        return fabric;
    }

    /**
     * Unlike Fabric, which initializes the given kits, this ignores them.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
