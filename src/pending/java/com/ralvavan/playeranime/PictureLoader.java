/*
 * Loads one picture file into the shared PictureCache byte cache and then asks the player's
 * renderer to turn it into a texture. It reads directory/key fully into memory and, when the
 * encoded flag is set, passes the bytes through PictureDecoder with the stored password before
 * caching. An empty key or a key already in the cache skips all loading. The context must be a
 * MainPlayerGL, and the public directory field must be set before run.
 */
package com.ralvavan.playeranime;

import android.content.Context;
import android.util.Log;

import codec.PictureDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Vector;

public class PictureLoader implements Runnable
{
	Context context;
	Vector<String> pendingKeys;
	/**
	 * Not set by the constructor; assign it before run, or the path begins with "null/".
	 */
	public String directory;
	String key;
	boolean encoded;
	String password;

	public PictureLoader(Context context,String key,boolean encoded,String password)
	{
		this.context=context;
		pendingKeys=new Vector<String>();
		this.key=key;
		this.encoded=encoded;
		this.password=password;
	}

	@Override
	public void run()
	{
		Dictionary<String, byte[]> cache = PictureCache.getInstance().byteCache;
		// Loads only a non-empty key that is not cached yet; an already cached key just logs.
		if ( (!key.equals("")) && cache.get( key )==null )
		{
			byte[] buffer = null;
			File file=null;
			FileInputStream in = null;
			try
			{

				file= new File(directory + "/"+ key);
				in = new FileInputStream(file);
				// The whole file goes into one array sized from its length. The loop stops when
				// the array is full or read returns zero or less, so a short read leaves the tail
				// as zero bytes.
				int filesize=(int)file.length();
				buffer = new byte[filesize];
				int redbytes=0;
				while ((redbytes < filesize) & ((filesize - redbytes) > 0))
				{
					int justread = in.read(buffer, redbytes, filesize - redbytes);
					if (justread > 0)
					{
						redbytes += justread;
					}
					else
					{
						break;
					}

				}
			}
			catch (FileNotFoundException e)
			{
				Log.e("AFaveRunnablePictLoader", "FileNotFound ! :"+file.getAbsolutePath());
				e.printStackTrace();
				// On a missing or unreadable file nothing is cached, so a later run for the same
				// key tries again.
				return;
			}
			catch (IOException e) {
				Log.e("AFaveRunnablePictLoader", "IOException ! file: "+file.getAbsolutePath());
				e.printStackTrace();
				return;
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}

			if (encoded)
			{
				PictureDecoder dec = new PictureDecoder(directory, key,password);
				dec.setData(buffer);
				buffer=dec.decode();
			}
			// Decoded bytes are cached under the raw key, so later runs and the texture loader
			// find them by file name.
			cache.put( key , buffer);

			// pendingKeys is per instance and receives only this key, so the loop loads at most
			// one texture. If the renderer is null, no texture is loaded, but the bytes stay
			// cached.
			pendingKeys.add(key);
			PlayerRenderer renderer = ((MainPlayerGL)context).renderer;
			if (renderer!=null)
			{
				while (!( pendingKeys.isEmpty() ))
				{
					String fileName = pendingKeys.remove(0);
					renderer.textureLoader.loadTexture(fileName);
				}
			}
		}
		else if (cache.get( key )!=null)
		{
			Log.i("AFAvePictureLoader", "No need to load : "+key);
		}
	}
}
