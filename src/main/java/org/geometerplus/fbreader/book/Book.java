/*
 * Serializable book record identified by its file path. equals and hashCode use only the final
 * myPath, so updateFrom can replace every other field from another Book without changing this
 * book's identity in hash sets or maps.
 */
package org.geometerplus.fbreader.book;

import java.io.Serializable;
import java.util.List;

/**
 * A downloaded book: its file and what the store told of it. Books are equal when their files are.
 */
public class Book implements Serializable {
    private final String myPath;
    private String myTitle;
    private List<Author> myAuthors;
    private List<Tag> myTags;
    String myAnnotation;
    String myCoverUrl;

    public Book(String path, String title, List<Author> authors, List<Tag> tags, String annotation, String coverUrl) {
        // path must be non-null, or equals and hashCode throw.
        myPath = path;
        myTitle = title;
        myAuthors = authors;
        myTags = tags;
        myAnnotation = annotation;
        myCoverUrl = coverUrl;
    }

    public String getPath() {
        return myPath;
    }

    public String getTitle() {
        return myTitle;
    }

    /**
     * The same constant for every book.
     */
    public String getEncoding() {
        return "utf-8";
    }

    public List<Author> authors() {
        return myAuthors;
    }

    public List<Tag> tags() {
        return myTags;
    }

    /**
     * Copies references, so afterwards both books share the same author and tag lists.
     */
    public void updateFrom(Book book) {
        myTitle = book.myTitle;
        myAuthors = book.myAuthors;
        myTags = book.myTags;
        myAnnotation = book.myAnnotation;
        myCoverUrl = book.myCoverUrl;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Book && myPath.equals(((Book) other).myPath);
    }

    @Override
    public int hashCode() {
        return myPath.hashCode();
    }
}
