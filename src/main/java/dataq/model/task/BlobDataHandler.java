/*
 * Stores the whole data file of a finished task run as one row in a relational table named by the
 * task's tag info. process drops runs that failed, left no file, were downloads, or are alarm-,
 * deploy- or ping-only. loadData then creates the table on first use and inserts the run's start
 * time in seconds, an object name and the file bytes. Errors during loading are logged and not
 * passed to the caller.
 */
package dataq.model.task;

import dataq.core.TagInfo;
import dataq.core.jdbc.DBAccess;
import dataq.util.DelimiterBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 装载数据到数据库BLOb字段  
 * 
 * 数据库表结构, 时序库到关系库映射 =====================================
 *
 * ---------d_blob---------- 
 * | d_datetime            |__ influx time 
 * | d_object_name         |__ influx host 
 * | d_blob                |__ 数据 
 * 
 * =====================================
 * 
 */
public class BlobDataHandler extends TaskDataHandler {
    private static Logger logger = LogManager.getLogger(BlobDataHandler.class) ;

    public void process(TaskData taskData) {
        // a failed run has no data file
        if (taskData.isException())
            return;
        if (!taskData.getDataFile().exists())
            return;

        if (taskData.isDownload())
            return;

        Task task = taskData.getTask();
        if (task.isAlarmOnly() || task.isDeployOnly())
            return;

        if (task.isPingOnly())
            return;

        loadData(taskData);
    }

  
    private void loadData(TaskData taskData) { 
        DBAccess db = null ; 
        try {
            File dataFile = taskData.getDataFile() ; 
            // An empty file is skipped too, so a run with no output writes no row.
            if ( (!dataFile.exists()) ||  (dataFile.length()==0) ) return ; 
            
            // The connection name comes from the "jdbc" property, falling back to "default".
            String jdbcName = getProperty("jdbc", "default") ; 
            db = new DBAccess(jdbcName) ; 
            
            TagInfo tagInfo = taskData.getTask().getTagInfo() ;
            String tableName = tagInfo.getInfluxTable() ;
            // The table is created and committed before the insert is prepared, so the insert can
            // rely on it.
            if (!db.isTableExists(tableName)) {
                db.execute(getCreateTableSql(tagInfo))  ;
                db.commit() ; 
                logger.info("创建数据库表成功"+getCreateTableSql(tagInfo)) ; 
            }
            
            PreparedStatement ps = db.getConnection().
                prepareStatement(getInsertTableSql(tagInfo)) ;
            
            //d_datetime
            int seconds = taskData.getStartTime().seconds() ;  

            //d_object_name
            String hostName =  taskData.getTask().getTagInfo().getInfluxTag("host_name") ;
            // The object name is the first non-null of the host_name tag, the object_name tag and
            // the task name.
            if (hostName == null) 
                hostName = taskData.getTask().getTagInfo().getInfluxTag("object_name") ;
            if (hostName == null)
                hostName = taskData.getTask().getName() ;
            
            InputStream in = new FileInputStream(dataFile);

            //bind d_datetime, d_object_name, d_blob
            ps.setInt(1, seconds) ;
            ps.setString(2, hostName) ;
            int blobIndex = 3 ; 
            ps.setBinaryStream(blobIndex, in);
            
            // The primary key is (d_datetime, d_object_name), so a second load for the same object
            // within the same second fails here and is only logged.
            ps.executeUpdate() ;
            db.commit() ; 

            in.close() ; 
            ps.close() ; 
            
            logger.info("装载数据成功【"+tableName+"】");  
        } catch(Exception e) {
            // Any failure, the insert included, is logged here and not rethrown; the connection is
            // released in finally either way.
            logger.error("装载数据失败",e) ; 
        } finally {
            DBAccess.release(db) ; 
        }
    }

    /**
     * For table t the result is "\ninsert into t\n(d_datetime,d_object_name,d_blob)\n
     * values(?,?,?)", matching the bind order in loadData.
     */
    private String getInsertTableSql(TagInfo tagInfo) {
        String tableName = tagInfo.getInfluxTable();
        DelimiterBuffer dbuf = new DelimiterBuffer(",");
        dbuf.add("d_datetime") ;
        dbuf.add("d_object_name") ;
        dbuf.add("d_blob") ;

        DelimiterBuffer placeholderBuf = new DelimiterBuffer(",");
        placeholderBuf.add("?,?,?") ;
        String sql =  String.format(""
                + "\ninsert into %s\n"
                + "(%s)\n"
                + " values(%s)"
                , tableName 
                , dbuf.toString()
                , placeholderBuf.toString()) ;
         return sql ;
    }
   
    
    /**
     * Columns here must match the three columns of the insert; changing one side needs the other
     * changed too.
     */
    private String getCreateTableSql(TagInfo tagInfo) {
        String tableName = tagInfo.getInfluxTable() ;
        DelimiterBuffer dbuf = new DelimiterBuffer(",");
        dbuf.add("\n d_datetime int ");
        dbuf.add("\n d_object_name varchar(256) ");
        dbuf.add("\n d_blob   longblob  ") ; 
        dbuf.add("\nprimary  key (d_datetime,d_object_name)") ; 
        String sql = String.format(""
                + "\ncreate table %s\n"
                + "(%s\n)"
                , tableName
                , dbuf.toString());
        return sql ;
    }
}
