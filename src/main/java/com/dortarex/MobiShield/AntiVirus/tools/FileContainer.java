/*
 * Walks a directory tree recursively and collects every APK file it finds as a FileInfoItem
 * holding the file's path, a not-a-directory flag and its length. All results go into one Vector
 * owned by the instance, which keeps growing across calls until ClearVectorData empties it.
 */
package com.dortarex.MobiShield.AntiVirus.tools;

import com.dortarex.MobiShield.AntiVirus.bean.FileInfoItem;

import java.io.File;
import java.util.Vector;

public class FileContainer 
{
	/**
	 * Shared by every level of the recursion and kept between scans.
	 */
	private Vector<FileInfoItem> m_vectorFile = null;
	
	FileContainer()
	{
		m_vectorFile = new Vector<FileInfoItem>();
	}
	
	public void ClearVectorData()
	{
		m_vectorFile.removeAllElements();
	}
	
	/**
	 * Each recursive call adds to the same Vector, so its return value is ignored and the outer
	 * call returns the full result.
	 */
	public Vector<FileInfoItem> TraversalDir(String strRootPath)
	{

		try
		{
            File[] arrFile = new File(strRootPath).listFiles();
            // listFiles returns null when the path is not a readable directory, so the collected
            // items come back unchanged.
            if (arrFile == null)
            	return m_vectorFile;
            
	        for(int i = 0; i < arrFile.length; i++)
	        {
	            if(arrFile[i].isDirectory())
	            {
	            	String strPath = arrFile[i].getAbsolutePath();
	            	TraversalDir(strPath);
	            }
	            else
	            {
	                String strPath = arrFile[i].getAbsolutePath();
	                boolean bIsApk = FileUtils.IsApkFile(strPath);
                    if(bIsApk)
                    {
                    	long lFileLen = arrFile[i].length();
                    	FileInfoItem fileInfoItem = new FileInfoItem();
                    	fileInfoItem.SetPath(strPath);
                    	fileInfoItem.SetIsDir(false);
                    	fileInfoItem.SetFileLenth(lFileLen);
	                    // Inserting at index 0 puts later-found files first; for files a, b, c
	                    // found in that order, the list reads c, b, a.
	                    m_vectorFile.insertElementAt(fileInfoItem, 0);
                    }
	            }
	        }
		}
		catch (Exception e) 
        {
			e.printStackTrace();
        }
		
	    return m_vectorFile;
	}

	public int GetAllFileCount()
	{
		if (m_vectorFile != null)
		{
			return m_vectorFile.size();
		}
		
		return 0;
	}
}
