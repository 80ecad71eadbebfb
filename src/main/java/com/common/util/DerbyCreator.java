/*
 * Starts the configured local Derby servers and, when a database directory is first created,
 * creates the ag_jms table if it is not already there. Failures while creating the table are
 * printed and swallowed, so server startup continues either way.
 */
package com.common.util;

import java.sql.Connection;
import java.sql.SQLException;

public class DerbyCreator {

	
	public static void main(String[] args) throws SQLException {
		createDB();
	}
	
	public static void createDB() {
		System.out.println("创建Derby连接:");
		DerbyPool.start(new DerbyInner(){
			public void afterCreateDB(Connection conn){
				System.out.println("初始化derby数据库");
				try{
					DBUtil db = new DBUtil(conn);
					// Empty metadata for ag_jms is taken to mean the table is absent, so the
					// create statement runs only when it is missing.
					if(db.getMetaData("ag_jms").isEmpty()){
						StringBuffer sb = new StringBuffer();
						sb.append("create table ag_jms ( ");
						sb.append("id varchar(36) not null primary key, ");
						sb.append("name varchar(50), ");
						sb.append("subject varchar(50) not null unique, ");
						sb.append("dest varchar(50), ");
						sb.append("producer_size int, "); //发送方数目
						sb.append("consumer_size int "); // 接收方数目
						sb.append(") ");
						db.executeUpdate(sb.toString());
					}
				}catch(Exception e){
					System.out.println("derby数据库创建表失败");
					e.printStackTrace();
				}
				
			}
		});		
	}

}
