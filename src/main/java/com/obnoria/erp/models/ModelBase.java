/*
 * Holds the metadata each model is built on; since null is rejected, getMetadata never returns
 * null and subclasses narrow it by casting.
 */
package com.obnoria.erp.models;

import com.obnoria.erp.metadata.MetadataBase;

public class ModelBase {

    private MetadataBase metadata;

    public ModelBase(MetadataBase metadata){
        if(metadata == null)
            throw new NullPointerException("Metadata can't be null");
        this.metadata = metadata;
    }

    public MetadataBase getMetadata(){
        return this.metadata;
    }
}
