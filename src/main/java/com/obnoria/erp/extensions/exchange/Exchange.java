/*
 * Holds one named exchange entry with its display text and the ordered Get and Post items added to
 * it. The getters return the live lists, so changes made through them reach this object.
 */
package com.obnoria.erp.extensions.exchange;

import java.util.ArrayList;
import java.util.List;

public class Exchange {

    private String name;

    private String presentation;

    private List<Get> gets;

    private List<Post> posts;

    public Exchange(String name, String view) {
        this.name = name;
        this.presentation = view;
        this.gets = new ArrayList<Get>();
        this.posts = new ArrayList<Post>();
    }

    public void addGet(Get get) {
        gets.add(get);
    }

    public void addPost(Post post) {
        posts.add(post);
    }

    public List<Post> getPosts() {
        return posts;
    }

    public List<Get> getGets() {
        return gets;
    }

    public String getName() {
        return name;
    }

    public String getPresentation() {
        return presentation;
    }
}
