/*
 * Builds a Dropbox API v2 repository for the given activity and returns it wrapped in a
 * FileRepositoryManagerImpl as a FileRepositoryManager.
 */
package com.quavera.smartbusiness.addons.managers;

import android.app.Activity;

import com.quavera.smartbusiness.addons.managers.interfaces.FileRepository;
import com.quavera.smartbusiness.addons.managers.interfaces.FileRepositoryManager;

public class FileRepositoryFactory {

	public static FileRepositoryManager createDropBoxFileRepository(Activity cntx) {
		FileRepository fileRepository = new DbxApi2FileRepository(cntx);
		return new FileRepositoryManagerImpl(fileRepository, cntx);
	}
}
