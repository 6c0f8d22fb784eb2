/*
 * Decodes a position from a checksummed sentence and accepts it only when a GGA sentence also
 * shows at least five satellites and an HDOP of at most 2.7.
 */
package com.raltatix;

import java.util.List;

public final class GpsFix {
	
	protected GpsFix( List rmc, String gga, String gsv, String line ) {
		this.gga = gga;
		this.line = line;
		this.parse();
	}
	
	private void parse() {
		boolean ok;
		int chksum;
		String sd;
		int len;
		String[] field;
		ok = false;
		if(line!=null&&line.length()>8) {
			chksum = 0;
			// XORs each character after the first up to, not including, the trailing '*hh', then
			// compares the result as two hex digits with the last two characters.
			for(int i=1; i<line.length()-3; i++ ) {
				chksum = chksum ^ line.charAt(i);
			}
			if(String.format("%02x", chksum).equalsIgnoreCase(line.substring(line.length()-2, line.length()))) ok = true;
		}
		if(ok) {
			sd = line.substring(0, line.length()-3);
			len = 0;
			for(int pos=0; pos<sd.length(); pos++) {
				if(sd.charAt(pos)==',') len ++;
			}
			len += 1;
			// The limit keeps trailing empty fields, so the array has one more element than there
			// are commas.
			field = sd.split(",",len);
			if( (field.length) < 6 ) return;
			if( 
					!field[2].equals("")&&!field[field.length-3].equals("")
					&&!field[field.length-2].equals("")&&!field[field.length-1].equals("")
			) 
			{
				try {
					// throws when the third field is not a number
					Integer.valueOf(field[2]).intValue();
					// Latitude and longitude come from the third- and second-to-last fields of the
					// sentence.
					this.latitude = Double.valueOf(field[field.length-3]).doubleValue();
					this.longitude = Double.valueOf(field[field.length-2]).doubleValue();
					hasFix = true;
				} catch ( NumberFormatException e ) {}
			}
		} 
		ok = false;
		try {
			if( ( gga != null ) && ( gga.length() >= 0 ) && gga.contains("GPGGA") ) {
				field = gga.split(",");
				// Field 7 is the satellite count and field 8 the HDOP; any parse failure leaves ok
				// false.
				if( field.length == 15 ) 
					if( 
							( field[2] != null ) && ( field[2].length() > 0 )
							&& ( field[4] != null ) && ( field[4].length() > 0 )
							&& ( Integer.parseInt(field[7]) >= 5 )
							&& ( Double.parseDouble(field[8]) <= 2.7 )
					)
						ok = true;
			}
		} catch ( Exception e ) {}
		this.valid = hasFix & ok;
	}
	
	protected final boolean isValid() {
		return this.valid;
	}
	
	protected final double getLatitude() {
		return this.latitude;
	}
	
	protected final double getLongitude() {
		return this.longitude;
	}
	
	private boolean valid = false;
	private String gga = "";
	private String line = "";
	private boolean hasFix = false;
	private double latitude = 0.0;
	private double longitude = 0.0;

}
