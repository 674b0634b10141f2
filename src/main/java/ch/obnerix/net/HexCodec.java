package ch.obnerix.net;

public final class HexCodec {
 
	/**
	 * Every entry starts at -2, then '=' is set to -1 and the 64 alphabet characters to their
	 * index 0..63, so a lookup separates invalid characters, padding and data.
	 */
	public static final int[] base64Decode = new int[256];
    private static final int[] base64Index = new int[256];
    
    static {
        int i;
        for (i = 0; i < base64Decode.length; i++) {
            base64Decode[i] = -2;
        }
        base64Decode['='] = -1;
        for (i = 0; i < 64; i++) {
            char alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                    .charAt(i);
            base64Decode[alphabet] = i;
            base64Index[alphabet] = i;
        }
    }
	
	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public HexCodec() {
		super();
	}
	
	/*
	 * Byte-Array to Hex-String
	 */
	public static String toHex(byte[] buff) {
	   int len = buff.length;
	   // allocate buffer where for return value is saved
	   StringBuffer retVal = new StringBuffer(3 * len);

	   // walk the buff for every BYTE (instead for int) and convert the values to corresponding HEX-String
	   for (int j = 0; j < len; j++) {
	      // Masking before the shift drops the sign bits of negative bytes, so both indexes stay
	      // in 0..15; for example byte -89 (0xA7) gives "A7", two uppercase digits per byte with
	      // no separator.
	      retVal.append(hexDigits[(buff[j] & 0xF0) >> 4]).append(hexDigits[(buff[j] & 0xF) >> 0]);
	   }

	   return (retVal.toString());
	}
}
