package jp.lorvavo.nagisa.ad.model;

import java.util.List;

/**
 * Settings of one ad post. Each field is a JSON array of strings, of which NagisaAd reads the
 * first element, e.g. "action_tag":["__launch"].
 */
public class CustomFields {
    
    /** When the ad may show: the first tag is matched against the caller's actions. */
    public List<String> action_tag;
    
    /** versionCode that a "__version" post announces. */
    public List<String> version;
    
    /** Package of the advertised app; the ad is skipped once it is installed. */
    public List<String> app_identifier;
    
    /** "once", "jump" or anything else for every time. */
    public List<String> display_type;
    
    /** Shows on every interval-th call. */
    public List<String> interval;
    
    /** "1" skips the very first chance to show. */
    public List<String> skip_head;
    
    public List<String> title;
    
    public List<String> body;
    
    public List<String> button1;
    
    public List<String> button2;
    
    public List<String> button3;
    
    /** Post-wide URL opened by button 1; overrides the buttonN_url fields. */
    public List<String> url;
    
    public List<String> button1_url;
    
    public List<String> button2_url;
    
    public List<String> button3_url;
    
    /** Reward stored when a button opens a URL. */
    public List<String> reward_index;
}
