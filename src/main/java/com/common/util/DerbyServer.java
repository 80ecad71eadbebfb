/*
 * Controls one Derby network server. setServerRunning is the entry point: it acts only when the
 * requested state differs from the current one and Common.isLocal accepts the address. Starting
 * first creates the embedded database if runningHome does not exist, running the schema hook and
 * the DerbyInner callback. It then starts a NetworkServerControl on ipAddress and port with
 * derby.system.home set to runningHome. Errors from starting or stopping are logged, not rethrown.
 */
package com.common.util;

import com.common.dbcp.SchemaManger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.derby.drda.NetworkServerControl;

public class DerbyServer {
	private final Log log = LogFactory.getLog(DerbyServer.class);

	/**
	 * These are instance constants; state starts at 0, which matches neither until DerbyPool sets
	 * STOPPED.
	 */
	public final int STARTED = 1;
	public final int STOPPED = 2;

	// 属性
	private NetworkServerControl svrControl; // Server应用程序试图创建一个锁定文件，该文件就是在上面使用derby.system.home属性指定的目录中

	public int state;
	public String runningHome = null;
	public String ipAddress = null;
	public int port;
	public String user = null;
	public String pass = null;

	// 设置服务器的状态
	private void setServerState(int i) {
		state = i;
	}

	/**
	 * 
	 * @param inner
	 *            为创建derby而用的对象
	 * @throws Exception
	 */
	private void startServer(DerbyInner inner) throws Exception {
		// Whether the directory exists decides if the database is new, so afterCreateDB runs only
		// for a new database. A null runningHome makes the File constructor throw
		// NullPointerException, which setServerRunning logs.
		if (!new File(runningHome).exists()) {
			String driver = "org.apache.derby.jdbc.EmbeddedDriver";
			// 创建会创建datebase目录不存在时
			String dbURL = "jdbc:derby:" + runningHome
					+ ";create=true;territory=zh_CN" + ";user=" + user
					+ ";password=" + pass;
			Connection conn = null;
			try {
				Class.forName(driver);
				conn = DriverManager.getConnection(dbURL);
				// Runs before the callback. The connection is closed in the finally block
				// afterwards, so callbacks must not keep it.
				SchemaManger.getIns().beforeConnect(conn, user);
				if (inner != null) {
					inner.afterCreateDB(conn);
				}
				System.out.println("创建derby数据库" + runningHome + "成功！");
			} finally {
				if (conn != null) {
					try {
						conn.close();
					} catch (Exception e) {
					}
				}
			}
		}
		try {
			// This is a JVM-wide system property, so each server started in this process
			// overwrites the same value.
			System.setProperty("derby.system.home", runningHome);
			InetAddress svrAddr = InetAddress.getByName(ipAddress);
			try {
				svrControl = new NetworkServerControl(svrAddr, port, user, pass);
			} catch (NoClassDefFoundError e) { // 如果没有classpath被设定或derbyrun.jar文件将不是classpath
				throw new Exception("没有找到Derby系统jar文件！\n" + e.getMessage());
			}
			// 派生一个线程并在该线程中启动ndb.starNetworkServer();用PrintWriter对象显示信息
			PrintWriter ps = new PrintWriter(System.out); // 现在使用System.out
			// start launches the server on its own thread, and state is then marked STARTED.
			svrControl.start(ps);
			setServerState(STARTED);
		} catch (Exception e) {
			throw new Exception("启动服务器时发生错误！\n" + e.getMessage());
		}
	}

	private void stopServer() throws Exception {
		if (state == STOPPED)
			return; // 检查服务器是否已经停止
		try {
			// 通过调用api.NetworkServerControl.shutdown()方法关闭服务器
			svrControl.shutdown();
			setServerState(STOPPED);
		} catch (Exception e) {
			throw new Exception("停止服务器时发生错误！\n" + e.getMessage());
		}
	}

	public boolean isServerRunning() {
		if (state == STARTED)
			return true;
		else
			return false;
	}

	/**
	 * 本地开启derby服务
	 * 
	 * @param serverRunning
	 * @param inner
	 *            为创建derby而用的对象
	 */
	public void setServerRunning(boolean serverRunning, DerbyInner inner) {
		// A non-local address is skipped silently, so remote entries only get their fields filled.
		if (isServerRunning() != serverRunning && Common.isLocal(ipAddress)) { // 只操作本地的服务
			try {
				if (serverRunning)
					startServer(inner);
				else
					stopServer();
			} catch (Exception e) {
				log.error(Common.getStackTrace(e));
			}
		}
	}

	/**
	 * Starts every configured server and blocks until a line is read from standard input. It
	 * prints a shutdown message but does not stop the servers itself.
	 */
	public static void main(String[] args) throws Exception {
		DerbyPool.start(null);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		System.out.println("Server is started. [pess any key to shutdown it]");
		in.readLine();
		System.out.println("DerbyServer shutdown~");
	}
}
