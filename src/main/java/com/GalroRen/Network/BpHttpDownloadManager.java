/*
 * Keeps up to 100 BpHttpDownload objects in a fixed slot table and uses the slot index as the id
 * callers hold. ID_Get fills the first free slot, HttpDownload_Get looks a slot up and DeleteOne
 * frees it for reuse.
 */
package com.GalroRen.Network;

public class BpHttpDownloadManager {

	static final int numberOfMaximumDownloads = 100;
	
	BpHttpDownload[] m_arrHttpObject = new BpHttpDownload[numberOfMaximumDownloads];
	
	public static BpHttpDownloadManager m_BpHttpDownloadManager = null;
	public static BpHttpDownloadManager GetInstance()
	{
		if ( m_BpHttpDownloadManager == null )
			m_BpHttpDownloadManager = new BpHttpDownloadManager();
		return m_BpHttpDownloadManager;
	}
	
	BpHttpDownloadManager()
	{
		for ( int idx = 0;idx<numberOfMaximumDownloads;++idx )
		{
			m_arrHttpObject[idx] = null;
		}
	}
	
	/**
	 * Out-of-range ids are ignored. Freeing only drops the table entry and does not stop a running
	 * request.
	 */
	public void DeleteOne(int id)
	{
		if (id >= numberOfMaximumDownloads || id < 0)
			return;
		
		m_arrHttpObject[id] = null;
		System.gc();
	}
	
	/**
	 * Returns -1 when all 100 slots are taken. Freed ids are handed out again: with slots 0 to 2
	 * in use, the call after DeleteOne(3) returns 3.
	 */
	public int ID_Get()
	{
		for ( int idx = 0;idx<numberOfMaximumDownloads;++idx )
		{
			if ( m_arrHttpObject[idx] == null )
			{
				m_arrHttpObject[idx] = new BpHttpDownload();
				return idx;
			}
		}

		return -1;
	}
	
	/**
	 * Returns null for an out-of-range or free id.
	 */
	public BpHttpDownload HttpDownload_Get(int id)
	{
		if (id >= numberOfMaximumDownloads || id < 0)
			return null;
		
		if ( m_arrHttpObject[id] != null )
			return m_arrHttpObject[id];
		return null;
	}
}
