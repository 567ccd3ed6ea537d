// Stand-in for com.dropbox.core.v2.files.GetMetadataErrorException (Dropbox Core SDK v2), thrown
// by getMetadata for a path that does not exist. This is a stand-in.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

/**
 * No errorValue is carried here, unlike the SDK class.
 */
public class GetMetadataErrorException extends DbxException {

    public GetMetadataErrorException(String message) {
        super(message);
    }
}
