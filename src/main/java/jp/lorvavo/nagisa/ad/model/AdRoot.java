package jp.lorvavo.nagisa.ad.model;

import java.util.List;

/**
 * Root of the posts JSON: {"posts":[...]}.
 */
public class AdRoot {
    
    public List<AdBody> posts;
}
