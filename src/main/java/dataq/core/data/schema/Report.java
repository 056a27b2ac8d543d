/*
 * Plain holder for a named report's profile id and name, report type id and schema; the name is
 * fixed at construction, the rest set through setters.
 */
package dataq.core.data.schema;

public class Report {
	/**
	 * Left at 0 or null until the setters are called.
	 */
	int profile_id;
	String profile_name;
	int rpt_type_id;
	Schema schema;
	String name;


	public Report(String name){
		this.name=name;
	}

	public String getName(){
		return this.name;
	}

	public int getProfileId() {return profile_id;}
	public void setProfileId(int profile_id) {this.profile_id = profile_id;}
	public String getProfileName() {return profile_name;}
	public void setProfileName(String profile_name) {this.profile_name = profile_name;}
	public int getTypeId() {return rpt_type_id;}
	public void setTypeId(int rpt_type_id) {this.rpt_type_id = rpt_type_id;}

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
