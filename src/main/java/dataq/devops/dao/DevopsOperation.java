/*
 * Creates an operation from a .bsh script in the bsh/dataq-devops folder under the script
 * directory. File names match the operation name case-insensitively, so "ProfileQuery" finds
 * profilequery.bsh.
 */
package dataq.devops.dao;

import dataq.Dataq;
import dataq.core.FileDir;
import dataq.core.operation.AbstractOperation;
import dataq.core.operation.BshOperation;

import java.io.File;

public class DevopsOperation {

	public AbstractOperation createOperation(String operationName) {
		FileDir fDir = new FileDir(new StringBuilder().append(Dataq.getScriptDir()).append("/bsh/dataq-devops/").toString());
		for (File file : fDir.filesEndsWith(".bsh")) {
			if (!file.getName().equalsIgnoreCase(new StringBuilder().append(operationName).append(".bsh").toString()))
				continue;
			// The first matching file wins, and it is labelled with the requested name as passed
			// in.
			return BshOperation.fromFile(file).setOperationName(operationName);
		}
		// Reached only when no file matches.
		throw new RuntimeException(new StringBuilder().append("操作[").append(operationName).append("不存在]").toString());
	}
}
