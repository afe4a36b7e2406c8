/*
 * Reads an input stream to its end into memory and decodes the bytes as UTF-8. The stream is
 * closed afterwards, and any IOException yields null.
 */
package org.quavoto.matrix.plugin.login;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTools {

	public static String streamToStr(InputStream is){
		try(InputStream in=is){
			ByteArrayOutputStream os=new ByteArrayOutputStream();
			byte[] buffer=new byte[1024];
			int len=0;
			while((len=is.read(buffer))!=-1){
				os.write(buffer,0,len);
			}
			is.close();
			os.close();
			byte[] data=os.toByteArray();
			return new String(data,"UTF-8");
		}catch(IOException e){
			e.printStackTrace();
			return null;
		}
	}
	
}
