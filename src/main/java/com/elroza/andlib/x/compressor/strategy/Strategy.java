/*
 * Names the compression strategies; each getCompressorStrategy call returns a fresh
 * CustomStrategy, SimpleStrategy or LubanStrategy instance.
 */
package com.elroza.andlib.x.compressor.strategy;

public enum Strategy {
    CUSTOM {
        @Override
        public CompressStrategy getCompressorStrategy() {
            return new CustomStrategy();
        }
    },

    SIMPLE {
        @Override
        public CompressStrategy getCompressorStrategy() {
            return new SimpleStrategy();
        }
    },

    LUBAN {
        @Override
        public CompressStrategy getCompressorStrategy() {
            return new LubanStrategy();
        }
    };

    public abstract CompressStrategy getCompressorStrategy();
}
