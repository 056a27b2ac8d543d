/*
 * Runs a BeanShell script file as an operation named after the file's base name.
 */
package dataq.core.operation;

import bsh.Interpreter;

import dataq.util.FileUtil;

import java.io.File;
import java.io.FileReader;

public class BshOperation extends AbstractOperation {
	
	private File bshFile;	// bsh脚本文件

	private BshOperation() {

	}

	public static BshOperation fromFile(File file) {
		if (!file.exists()) {
			throw new RuntimeException("文件不存在[" + file.getAbsolutePath() + "]");
		}
		
		BshOperation op = new BshOperation();
		
		op.setOperationName(FileUtil.getFileNameOnly(file.getName()));
		op.bshFile = file;
		
		return op;
	}

	@Override
	public OperationResult doExecute() throws Exception {
		Interpreter i = new Interpreter();
		// Scripts reach this operation through the variable operation. The script's final value
		// must be an OperationResult, or the cast throws and execute() returns a failed result.
		i.set("operation", this);
		try (FileReader reader = new FileReader(this.bshFile)) {
			return (OperationResult)i.eval(reader);
		}
	}

	
}
