/*
 * Base for named objects that carry a name, an optional caption and description, and TProperty's
 * members, with case-insensitive keyword search over those three text fields.
 */
package dataq.core;

import dataq.util.TProperty;

public abstract class DataqBaseObject extends TProperty
	implements ISearchSupport
{
	String name;
	String caption;
	String description;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCaption() {
		if( caption==null )
			return getName();
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Falls back through getCaption, so with both description and caption null this returns the
	 * name.
	 */
	public String getDescription() {
		if( description!=null )
			return description;
		return getCaption();
	}

	public void setDescription(String description) {
		this.description = description;
	}
	@Override
	public String toString(){
		return "name="+getName();
	}
	@Override
	public boolean matches(String[] keys) {
		for( String key : keys ){
			if( containsKey(name,key ) )
				return true;
			if( containsKey( caption,key ) )
				return true;
			if( containsKey( description,key) )
				return true;
		}
		return false;
	}
	/**
	 * Upper-cases both sides before the substring test, so "Sales" matches key "ales"; a null key
	 * throws.
	 */
	public boolean containsKey(String src,String key){
		if( src==null )
			return false;
		String upperS = src.toUpperCase();
		String upperKey = key.toUpperCase();
		if( upperS.contains(upperKey) )
			return true;
		return false;
	}
}
