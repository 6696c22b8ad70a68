/*
 * Mutable state object for an image request. It holds string fields for repo name, mark, type, id,
 * size and related flags, plus a modifyBitmap boolean that starts false. Values are stored as
 * given with no checks; setSize also accepts an int and stores its decimal text.
 */
package com.dalrator.sdk.helpers;

public class PostImageState {
    private String exact;
    private String repoName ;
    private String mark;
    private String isThumbnail ;
    private String tartoo ;
    private String type ;
    private String ayNative ;
    private String id ;
    private String size ;
    /**
     * Package-private, unlike the other fields, and false until setModifyBitmap is called.
     */
    boolean modifyBitmap = false;
    
    public boolean isModifyBitmap() {
		return modifyBitmap;
	}
	public void setModifyBitmap(boolean modifyBitmap) {
		this.modifyBitmap = modifyBitmap;
	}
	public String getExact() {
        return exact;
    }
    public void setExact(String exact) {
        this.exact = exact;
    }
    public String getRepoName() {
        return repoName;
    }
    public void setRepoName(String repoName) {
        this.repoName = repoName;
    }
    public String getMark() {
        return mark;
    }
    public void setMark(String mark) {
        this.mark = mark;
    }
    public String getIsThumbnail() {
        return isThumbnail;
    }
    public void setIsThumbnail(String isThumbnail) {
        this.isThumbnail = isThumbnail;
    }
    public String getTartoo() {
        return tartoo;
    }
    public void setTartoo(String tartoo) {
        this.tartoo = tartoo;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getAyNative() {
        return ayNative;
    }
    public void setAyNative(String ayNative) {
        this.ayNative = ayNative;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    
    public String getSize() {
        return size;
    }
    public void setSize(String size) {
        this.size = size;
    }
    /**
     * Example: setSize(120) stores "120", so getSize returns a String either way.
     */
    public void setSize(int size) {
        setSize(String.valueOf(size));
    }
    /**
     * Prints only type, size, id and ayNative, each followed by two spaces except the last, and
     * unset fields appear as null, e.g. "Type:img  size:120  id:7  ayNative:null".
     */
    @Override
    public String toString() {
        StringBuilder sb1 = new StringBuilder() ;
        sb1.append("Type:");
        sb1.append(this.getType() + "  ");
        sb1.append("size:") ;
        sb1.append(this.getSize() + "  " );
        sb1.append("id:") ;
        sb1.append(this.getId() + "  ");
        sb1.append("ayNative:") ;
        sb1.append(this.getAyNative() ) ;
        return sb1.toString() ;
    }
    
}
