/*
 * Opens DAOs over the FSPlayDbObrilor helper. init builds the helper, open maps a Dao constant to
 * a new DAO on the writable database, and destroy closes the helper.
 */
package com.obrilor.video.mobile.db;

import android.content.Context;

public class FSPlayDbImpl extends FSPlayDb 
{
	public FSPlayDbObrilor dbObrilor;
	
	@Override
	public void init(Context context) 
	{
		// This must run before open, because open dereferences dbObrilor.
		dbObrilor = new FSPlayDbObrilor(context);
	}

	@Override
	public FSPlayDao open(FSPlayDao.Dao dao) 
	{
		FSPlayDao dao2Open = null;
		switch (dao) 
		{
			case FSVideoDownloadDao:
				// A new DAO is made on each call. On first use, getWritableDatabase may create or
				// upgrade the database file.
				dao2Open = new FSVideoDownloadDao(dbObrilor.getWritableDatabase());
				break;
		}
		
		return dao2Open;
	}

	@Override
	public void destroy() 
	{
		//database close
		if(dbObrilor != null) dbObrilor.close();
	}
}
