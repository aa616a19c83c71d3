/*
 * Wraps a bit string of option flags. The int constructor takes a combination of the constants
 * below, and getOptions unpacks the stored bits into a boolean array.
 */
package jit.asn1.spkm;

import jit.asn1.DERBitString;

    public class Options extends DERBitString {
        public static final int DELEGATION_STATE = 1 << 7;
        public static final int MUTUAL_STATE = 1 << 6;
        public static final int REPLAY_DET_STATE = 1 << 5;
        public static final int SEQUENCE_STATE = 1 << 4;
        public static final int CONF_AVAIL = 1 << 3;
        public static final int INTEG_AVAIL = 1 << 2;
        public static final int TARGET_CERTIF_DATA_REQUIRED = 1 << 1;

        public Options(int options) {
            super(DERBitString.getBytes(options), DERBitString.getPadBits(options));
        }

        public Options(DERBitString options) {
            super(options.getBytes(), options.getPadBits());
        }

        public boolean[] getOptions() {
            byte[] bOptions = getBytes();
            int length = (bOptions.length * 8) - getPadBits();
            // Bits are read most significant first, so index i is bit i%8 of byte i/8 counted from
            // the top. For example, one byte with 4 pad bits gives length 4 and an array of 7,
            // with entries 4 to 6 left false. The array is never shorter than 7.
            boolean[] options = new boolean[length < 7 ? 7 : length];

            for (int i = 0; i != length; i++) {
                options[i] = (bOptions[i / 8] & (0x80 >>> (i % 8))) != 0;
            }

            return options;
        }
    }
