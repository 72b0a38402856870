package jp.lorvavo.nagisa.ad.model;

/**
 * One ad post; its settings are in custom_fields.
 */
public class AdBody {
    
    public int id;
    
    public CustomFields custom_fields;
}
