/*
 * Finds, for a free-text address, the closest row of a reference table, and can link rows of other
 * tables to that row. appendSplitWhere narrows the candidates with LIKE clauses built from the
 * shared regex rules. same then scores each candidate with Sim.same and returns the best row as
 * JSON, which searchMap, searchSt and searchId convert. match walks the rows whose link column is
 * null, looks up each address this way, and saves the link when the score reaches 28.
 */
package com.common.locate;

import com.common.dbcp.DBHelper;
import com.common.dbcp.DBPool;
import com.common.thread.Job;
import com.common.util.Common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

public class LocateUtil {
	private String st_table;
	private String st_column;
	/**
	 * Shared by every instance; the first constructor call builds it and later instances reuse it.
	 */
	private static LocatePattern pattern = null;
	public LocateUtil(String st_table, String st_column) {
		super();
		this.st_table = st_table;
		this.st_column = st_column;
		if(pattern == null) {
			pattern = new LocatePattern();
		}
	}
	/**
	 * Adds one OR term when the address contains key. replaceAll("$1") swaps each regex match for
	 * its first group, so any text the regex does not match stays in the value. Single quotes are
	 * doubled to keep the value inside the SQL literal.
	 */
	private void catt(StringBuffer sb, String address,String key,Pattern regex) {
		if(address.contains(key)) {
			String value = regex.matcher(address).replaceAll("$1");
			if(value.length()>0){
				sb.append("or ").append(st_column).append(" like '%").append(value.replace("'", "''")).append("%' ");
			}
		}
	}
	private String appendSplitWhere(String address) {
		StringBuffer sb = new StringBuffer();
		Iterator it = LocateUtil.pattern.iterator();
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			Object[]value = (Object[]) entry.getValue();
			Pattern p = (Pattern) value[0];
			catt(sb, address, key, p);
		}
		// substring(2) drops the leading "or". For example, "or c like '%a%' or c like '%b%' "
		// becomes "and (c like '%a%' or c like '%b%' ) ". With no terms the query adds no filter.
		if(sb.length()>0) {
			return "and ("+sb.substring(2)+") ";
		} else {
			return "";
		}
		
	}
	/**
	 * 匹配两个地址
	 * @param tableName 地址表
	 * @param addressColumn 地址字段
	 * @param st_fkid 存储上级地址字段
	 * @throws Exception
	 */
	public void match(final String tableName,final String addressColumn,final String st_fkid) throws Exception {
		String sql = "select id, "+addressColumn+" from "+tableName+" where "+st_fkid+" is null";
		int limit = 3000;
		DBHelper.each(sql,null,limit,new Job() {
			public Object execute() throws Exception {
				Map data = (Map) this.getData()[0];
				final String address = Common.checkNull(data.get(addressColumn));
				if(address.length() == 0){
					return null;
				}
				Map st = searchMap(address);
				String fkid = Common.checkNull(st.get("id"));
				int score = Common.checkInt(st.get("score"));
				//输出当前地址在总数据中的行号、总数以及匹配结果
				System.out.println(tableName+"-"+(((int)this.getData()[1]-1)*limit+(int)this.getData()[2]+1)+"/"+(long)this.getData()[3]+"->"+address+"<->"+st.get(st_column)+"->"+score);
				// Rows scoring below 28 keep their null link and are not saved.
				if(score<28)return null;
				data.put(st_fkid, fkid);
				DBHelper.save(tableName, Arrays.asList(data));				
				return null;
			}
		});
		
		
	}
	/**
	 * 返回传入地址最为相似的地址对象
	 * @param address 地址字符串
	 * @return String JSON
	 * @throws Exception 
	 */
	public String same(String address) throws Exception {
		String where = this.appendSplitWhere(address);
		String sql = "select id, "+st_column+" from "+st_table+" where 1=1 "+where;
		final Map result = new HashMap();
		// The Job args hold the best score so far, starting at 0, and the map that receives the
		// best row.
		DBHelper.each(sql, null, 1000, new Job(0,result){
			public Object execute() throws Exception {
				Map data = (Map) this.getData()[0];
				String st_address = Common.checkNull(data.get(st_column));
				int score = Sim.same(address, st_address);
				int maxscore = (Integer)this.getArgs()[0];
				Map maxdata = (Map) this.getArgs()[1];
				// The score is stored before the copy so that the result JSON carries it.
				data.put("score",score);
				if(score<maxscore)return null;
				// Only a strictly higher score replaces the kept row. Ties keep the first row
				// seen, and if every row scores 0 the result stays empty.
				if(score > maxscore) {
					this.getArgs()[0] = score;
					maxdata.clear();
					maxdata.putAll(data);
				}
				// A perfect score ends the scan early.
				if(score == 100) {
					this.getExecuter().setStop(true);
				}
				return null;
			}
		});
		//将结果的MAP转换为JSON对象返回
		return JSONObject.fromObject(result).toString();
	}
	/**
	 * 根据ID返回他所对应的map
	 * @param id
	 * @return Map
	 * @throws Exception
	 */
	public Map search(String id) throws Exception {
		String sql = "select * from "+st_table+" where id=?";
		return DBHelper.findFirst(sql, Arrays.asList(id));
	}
	/**
	 * 根据传入的地址，返回最相似的标准地址对象
	 * @param address
	 * @return Map
	 * @throws Exception
	 */
	public Map searchMap(String address) throws Exception {
		String json = same(address);
		return (Map) JSONObject.toBean((JSONObject)Common.fromObject(json), HashMap.class);
	}
	public String searchSt(String address) throws Exception {
		return Common.checkNull(searchMap(address).get(this.st_column));
	}
	public String searchId(String address) throws Exception {
		Map data = searchMap(address);
		return (String)data.get("id");
	}
	
	public static void main(String[] args) throws Exception {
		DBPool.isPrintSQL=true;
		LocateUtil st = new LocateUtil("am_pyss_task", "task_name"); 
		st.match("AM_PYSS_ACTPOP", "address", "address_id");
		st.match("AM_PYSS_BUILDING_D", "address", "address_id");
		st.match("AM_PYSS_BUILDING_T", "address", "address_id");
		st.match("AM_PYSS_UNITSANDBUILDING", "address", "address_id");
		LocateUtil d = new LocateUtil("am_pyss_building_d", "address"); 
		d.match("AM_PYSS_BUILDING_T", "address", "d_id");
		d.match("AM_PYSS_UNITSANDBUILDING", "address", "d_id");
		LocateUtil t = new LocateUtil("AM_PYSS_BUILDING_T", "address"); 
		t.match("AM_PYSS_ACTPOP", "address", "t_id");
		t.match("AM_PYSS_UNITSANDBUILDING", "address", "t_id");
		LocateUtil u = new LocateUtil("AM_PYSS_UNITSANDBUILDING", "address"); 
		u.match("AM_PYSS_ACTPOP", "address", "u_id");
		
	}
}
