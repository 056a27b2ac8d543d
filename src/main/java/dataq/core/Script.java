/*
 * Describes a runnable script: either a bare command line, or file content plus the command line
 * that runs it. Scripts come from a file, a command string or a ValueObject, can have tokens in
 * command line and content replaced through TokenResolver, and are written to a runtime directory
 * by saveToDir. createExecutor turns the command line into an OSExecutor. ScriptConfig supplies
 * the interpreter prefix, chosen by interpreter name or by file suffix.
 */
package dataq.core;

import dataq.core.textfile.TextFileReader;
import dataq.core.textfile.TextFileWriter;
import dataq.util.FileUtil;
import dataq.util.StringList;
import dataq.util.StringUtil;
import dataq.util.TokenResolver;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class Script  {
	/**
	 * Shared by every createScript call to map an interpreter name or a suffix to a command-line
	 * prefix.
	 */
	private static ScriptConfig config = ScriptConfig.create();
	
	private String content;
	private String packageName;
	private String name;
	private String suffix;
	private String commandLine;
	/**
	 * A script without content counts as a plain command, and saveToDir writes nothing for it.
	 */
	public boolean isCommand(){
		if( content==null )
			return true;
		return false;
	}
	public String getPackageName() {
		return packageName;
	}
	public Script setPackageName(String packageName) {
		this.packageName = packageName;
		return this;
	}
	/**
	 * Builds a new Script with the same names and with tokens resolved in commandLine and, when
	 * present, content; this script is left unchanged.
	 */
	public Script copyWithParams(LinkedHashMap<String,String> params){
		Script newScript = new Script();
		newScript.packageName = this.packageName;
		newScript.name = this.name;
		newScript.suffix = this.suffix;
		newScript.commandLine = TokenResolver.resolve(this.commandLine, params);
		if( content!=null ){
			newScript.content = TokenResolver.resolve(this.content, params);
		}
		return newScript;
	}
	public String getCommandLine(){
		return commandLine;
	}
	/**
	 * Passes the pieces of StringUtil.split on a space as the command array; no working directory
	 * is set on the executor.
	 */
	public OSExecutor createExecutor(){
		return OSExecutor.fromCommands(StringUtil.split(commandLine, " "));
	}
	public String resolveCommandLine(Map<String,String> tokenMap){
		if( commandLine==null )
			return null;
		return TokenResolver.resolve(commandLine, tokenMap);
	}
	/**
	 * Gives packageName/name.suffix, or only name.suffix when packageName is empty.
	 */
	public String getNameWithPackage(){
		if( StringUtil.isEmpty(packageName) )
			return getNameAndSuffix();
		return packageName+"/"+getNameAndSuffix();
	}
	public String resolveContent(Map<String,String> tokenMap){
		if( content==null )
			return null;
		return TokenResolver.resolve(content, tokenMap);
	}
	/**
	 * Writes content to strDir/name.suffix after creating parent directories, driving the
	 * TextFileWriter through beforeWrite, write and afterWrite in that order.
	 */
	public void saveToDir(String strDir){
		if( isCommand() )
			return;
		String runtimeScriptName = strDir + "/"+getNameAndSuffix();
		File runtimeScriptFile = new File(runtimeScriptName);
		runtimeScriptFile.getParentFile().mkdirs();
		TextFileWriter writer = TextFileWriter.fromFile(runtimeScriptFile);
		writer.beforeWrite();
		writer.write(getContent());
		writer.afterWrite();
	}
	
	public String getContent() {
		return content;
	}

	public Script setName(String name) {
		this.name = name;
		return this;
	}

	public Script setContent(String content) {
		this.content = content;
		return this;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Gives name.suffix, or the bare name when no suffix is set.
	 */
	public String getNameAndSuffix(){
		if( suffix==null )
			return getName();
		return getName()+"."+suffix;
	}
	public String getSuffix() {
		return suffix;
	}
	
	/**
	 * Uses the same keys as toValueObject, so a script converts to a ValueObject and back with all
	 * five fields.
	 */
	public static Script fromValueObject(ValueObject vo){
		Script script = new Script();
		script.commandLine = vo.getString("commandLine");
		script.name = vo.getString("name");
		script.packageName = vo.getString("packageName");
		script.suffix = vo.getString("suffix");
		script.content = vo.getString("content");
		return script;
	}
	public ValueObject toValueObject(){
		ValueObject vo = new ValueObject();
		vo.setString("commandLine",commandLine);
		vo.setString("name",name);
		vo.setString("packageName", packageName);
		vo.setString("suffix", suffix);
		vo.setString("content", content);
		return vo;
	}
	public static Script fromCommand(String commandline){
		Script script = new Script();
		script.commandLine = commandline;
		return script;
	}
	public static Script create(){
		return new Script();
	}
	public static Script fromFile(File srcFile){
		return createScript(srcFile,null);
	}
	public static Script fromInterpreter(File srcFile,String interpreterName){
		return createScript(srcFile,interpreterName);
	}
	/**
	 * Rejects a missing path or a directory. The path is split into a StringList; its last element
	 * gives name and suffix, and the remaining elements joined form packageName.
	 */
	private static Script createScript(File srcFile,String interpreterName){
		if( !srcFile.exists() ){
			throw new RuntimeException("创建脚本失败：脚本文件["+srcFile+"]不存在!");
		}
		if( srcFile.isDirectory() ){
			throw new RuntimeException("创建脚本失败：脚本文件["+srcFile+"]是目录!");
		}
		StringList sl = StringList.fromFile(srcFile);
		Script script = new Script();
		script.name = FileUtil.getFileNameOnly(sl.getLastElement());
		script.suffix = FileUtil.getFileSuffix(sl.getLastElement());
		script.packageName = sl.copyWithoutLast().join();
		script.setContent( TextFileReader.readAll(srcFile) );

		// A prefix found by interpreter name wins over one found by suffix; with neither, the file
		// is run by its own name. For a suffix prefix "sh" and file job.sh, commandLine is "sh
		// job.sh"; packageName is never part of it.
		String cmdline= config.createCommandLineByName(interpreterName);
		if( cmdline==null )
			cmdline = config.createCommandLineBySuffix(script.suffix);
		if( cmdline==null )
			script.commandLine = script.getNameAndSuffix();
		else
			script.commandLine = cmdline + " " + script.getNameAndSuffix();
		return script;
	}
}
