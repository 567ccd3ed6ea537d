/*
 * Implements the FileRepository contract on the Dropbox API v2 client. The access token is kept in
 * the private "smartbusiness" shared preferences, and a DbxClientV2 is built only once a non-empty
 * token exists. Linking clears the stored token and starts the Dropbox OAuth flow. A later
 * isLinkedToRepository call finds the token null, takes the token that flow produced, saves it and
 * builds the client. Each remote operation is a CallInThreadForResult from Dbx2ResultCalls run
 * through runCallInThreadForResult. Errors come back as null, which callers read as "missing", an
 * empty list, an empty string or a thrown exception.
 */
package com.quavera.smartbusiness.addons.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.quavera.smartbusiness.addons.managers.Dbx2TaskManager.CallInThreadForResult;
import com.quavera.smartbusiness.addons.managers.interfaces.FileRepository;
import com.quavera.smartbusiness.data.entities.RepositoryFileInfo;
import com.obnoria.erp.helpers.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DbxApi2FileRepository implements FileRepository {

	/**
	 * Preferences key for the token. A null field means "not yet taken from Auth", while an empty
	 * string means explicitly unlinked; isLinkedToRepository treats these two cases differently.
	 */
	private static final String DBX_TOKEN = "dbx-api2-token";
	private Activity activity;
	private String dbxToken;
	/**
	 * Stays null until a non-empty token has been seen; unlinking resets it.
	 */
	private DbxClientV2 client;

	public DbxApi2FileRepository(Activity cntx) {
		this.activity = cntx;
		// Gives null when no token was ever stored, so the first isLinkedToRepository call will
		// ask Auth for one.
		dbxToken = cntx.getSharedPreferences("smartbusiness", Activity.MODE_PRIVATE).getString(DBX_TOKEN, null);
		initDbxClient();
	}

	private void initDbxClient() {
		// With a null or empty token the client field is left as it is, so no new client is built.
		if (!Utils.isNullOrEmpty(dbxToken)) {
			DbxRequestConfig config = DbxRequestConfig
					.newBuilder("dropbox/smartbiz")
					.withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
					.build();
			client = new DbxClientV2(config, dbxToken);
		}
	}

	@Override
	public void linkToRepository(Context cntx, int requestCodeForCallback) {
		// Clearing to null rather than "" is what makes isLinkedToRepository fetch the new OAuth
		// token once the user returns from authentication.
		setToken(null);
		Auth.startOAuth2Authentication((Activity) cntx, "YOUR_DROPBOX_APP_KEY");
	}

	@Override
	public void unllink() {
		try {
			// An empty token keeps isLinkedToRepository from picking up the cached OAuth token.
			setToken("");
			client = null;
		} catch (Exception e) {
			e.printStackTrace();
			// Only the message is kept; the original exception is printed but not chained.
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Updates the field and the preferences together, so a new instance built later sees the same
	 * token. commit() writes synchronously, and putString with null removes the key.
	 */
	private void setToken(String token) {
		dbxToken = token;
		SharedPreferences prefs = activity.getSharedPreferences(
				"smartbusiness", Context.MODE_PRIVATE);
		prefs.edit().putString(DBX_TOKEN, token).commit();
	}

	private boolean isExecutionInMainThread() {
		boolean isInMainTread = (Looper.getMainLooper().getThread() == Thread.currentThread())? true : false;
		System.out.println("---------------");
		System.out.println("is in main thread: " + isInMainTread);
		System.out.println("---------------");
		return isInMainTread;
	}

	@Override
	public boolean isLinkedToRepository() {

		// Auth.getOAuth2Token gives null until an authentication has finished, so the token stays
		// null and the lookup repeats on the next call. After unlink the token is "", no lookup
		// happens, and the result is false.
		if (dbxToken == null) {
			setToken(Auth.getOAuth2Token());
			initDbxClient();
		}

		return !Utils.isNullOrEmpty(dbxToken);
	}

	@Override
	public boolean isPathExist(RepositoryFileInfo pathToFileOrDir) {
		CallInThreadForResult<Metadata> getInfoInstance = Dbx2ResultCalls.getInfo(pathToFileOrDir);
		// A null result covers both "not found" and any failure swallowed by
		// runCallInThreadForResult, and both read as nonexistent.
		Metadata fileDirInfo = runCallInThreadForResult(getInfoInstance);
		return (fileDirInfo != null);
	}

	@Override
	public RepositoryFileInfo getRootPath() {
		// Dropbox root directory is defined as
		// an empty string in API v2.
		return new RepositoryFileInfo("");
	}

	@Override
	public void uploadFile(
			File fileToUpload,
			RepositoryFileInfo destinationFilePath,
			boolean newFileReplaceExist,
			boolean syncFileInfo) {
		CallInThreadForResult<Boolean> instanceUploadFile = Dbx2ResultCalls.createDbxFile(destinationFilePath, fileToUpload, newFileReplaceExist);

		System.out.println("Upload File Check and wait:");

		// Anything but TRUE, including the null from a swallowed exception, aborts the upload with
		// an exception.
		if (!Boolean.TRUE.equals(runCallInThreadForResult(instanceUploadFile))) throw new IllegalStateException("Upload failed: " + fileToUpload.getName());

		System.out.println("Upload File completed:");
	}

	/**
	 * On the main thread the call runs in a Dbx2TaskManager AsyncTask, and get() blocks the caller
	 * until it ends. On other threads it runs inline with the current client. Every exception is
	 * printed and turned into null, so callers cannot tell failure from a genuine null result.
	 */
	private <T> T runCallInThreadForResult(CallInThreadForResult<T> instance) {
		T result = null;
		try {
			if (isExecutionInMainThread()) {
				AsyncTask<Void, Void, T> task =
						new Dbx2TaskManager<T>(client, activity, instance)
								.execute();
				result = task.get();
			} else result = instance.callForResult(client);
		} catch (Exception e) {e.printStackTrace();}
		return result;
	}

	@Override
	public void removeFile(RepositoryFileInfo pathToFile) {

	}

	@Override
	public List<RepositoryFileInfo> getFiles(RepositoryFileInfo pathToFolder) {
		List<RepositoryFileInfo> files = new ArrayList<>();
		CallInThreadForResult<List<Metadata>> listfolferInstance = Dbx2ResultCalls.listFolder(pathToFolder);
		List<Metadata> metadataList = runCallInThreadForResult(listfolferInstance);
		files = castFilesFromDbx(metadataList);

		return files;
	}

	private List<RepositoryFileInfo> castFilesFromDbx(List<Metadata> metadataList) {
		List<RepositoryFileInfo> files = new ArrayList<>();
		if (metadataList != null) {
			for (Metadata metadata : metadataList) {
				// Dropbox gives the lower-cased path; the folder flag comes from the metadata
				// subtype.
				RepositoryFileInfo fileInfo = new RepositoryFileInfo(
						metadata.getPathLower(),
						metadata instanceof FolderMetadata);
				// Only file entries carry a server modification time; folders and other metadata
				// kinds are added without one.
				if (metadata instanceof FileMetadata)
					fileInfo.setModifiedTime(((FileMetadata) metadata).getServerModified());
				files.add(fileInfo);
			}
		}

		return files;
	}

	@Override
	public String getFileContent(RepositoryFileInfo pathToFile, String contentPlaseHolder) {
		CallInThreadForResult<String> getFileContentInstance =
				Dbx2ResultCalls.getFileContent(pathToFile, contentPlaseHolder);
		String content = runCallInThreadForResult(getFileContentInstance);
		// Missing content and failed downloads both become an empty string.
		return content == null ? "" : content;
	}

	@Override
	public void createFolder(RepositoryFileInfo folderPathToCreate, boolean createInEndedPath) {
		CallInThreadForResult<Boolean> createFolderInstance = Dbx2ResultCalls.createFolder(folderPathToCreate);
		runCallInThreadForResult(createFolderInstance);
	}
}
