/*
 * Base for the cash desk tables, adding generated ids, soft-delete filtering and an isUpload flag
 * that marks rows waiting to be sent to the server. createStartLong must run before the first
 * addData so the in-memory counter continues after the largest stored id instead of restarting at
 * 1. Local changes set isUpload to 0, rows written by initData set it to 1, and getUploadDataList
 * gathers the 0 rows for upLoadData2Server. That method sends them over the "cate" socket client
 * only when an actionServer code was given.
 */
package io.ixdenor.pc.extend.cashdesk.database;

import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.database.MixunBaseTable;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.CateTableData;
import io.ixdenor.pc.extend.cashdesk.model.UploadResultData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

/**
 * 继承自BaseTable <br>
 * 集成了上传同步等方法
 */
public class CateBaseTable<E extends CateTableData> extends MixunBaseTable<E> {

	/**
	 * Last id tail handed out; getIdTail pre-increments it, so a value of 41 makes the next tail
	 * 42.
	 */
	protected long start = 0; 
	/**
	 * Left at -1 by the three-argument constructor, and upLoadData2Server sends nothing while it
	 * is -1.
	 */
	private int actionServer = -1; 

	public CateBaseTable(MixunDatabaseManager databaseManager, String tableName, MXClassReflection reflection) {
		super(databaseManager, tableName, reflection);
	}
	
	public CateBaseTable(MixunDatabaseManager databaseManager, String tableName, MXClassReflection reflection, int actionServer, int actionClient) {
		super(databaseManager, tableName, reflection);
		this.actionServer = actionServer;
	}

	/**
	 * 从数据库中得到最大的主键最后10位
	 */
	public void createStartLong() {
		String head = CateSerializableManager.getInstance().getIdHead();
		int headInt = Integer.parseInt(head, 10);
		// The search range is every id starting with the head: the head followed by ten zeros, up
		// to but not including the head plus one followed by ten zeros.
		String idStrStart = head + "0000000000";
		String idStrEnd = String.valueOf(headInt + 1) + "0000000000";
		ResultSet resultSet = databaseManager.select(tableName, "MAX(id)", "id > ? and id < ?",
				new String[] { idStrStart, idStrEnd }, null, null, null);
		try {
			if (resultSet == null) {
				start = 0;
			} else {
				// An aggregate MAX always yields one row, so next() is not checked; on an empty
				// range that row holds NULL and start falls back to 0.
				resultSet.next();
				String startStr = resultSet.getString(1);
				if (startStr == null) {
					start = 0;
				} else {
					// Drops the first nine characters and parses the rest as the counter; with a
					// nine-character head this leaves exactly the ten-digit tail.
					start = Long.parseLong(startStr.substring(9), 10);
				}
			}
		} catch (SQLException e) {
			// On a SQL error, start keeps whatever value it had before.
			e.printStackTrace();
		}
		databaseManager.closeResult(resultSet);
	}

	@Override
	public void addData(E data) {
		// Every plain insert takes the next counter value as its id, so createStartLong must
		// already have run.
		data.setId(getIdTail());
		data.setCreateTime();
		data.setUpdateTime();
		super.addData(data);
	}

	/**
	 * Keeps the id the caller set and only stamps the times.
	 */
	public void addDataIncludeIdNotUpload(E data) {
		data.setCreateTime();
		data.setUpdateTime();
		super.addData(data);
	}

	/**
	 * Stores data exactly as given, without an id or timestamps.
	 */
	public void addWxOrderData(E data) {
		super.addData(data);
	}

	/**
	 * 新增一条数据，生成主键并设置时间
	 * 
	 * @param data
	 * @param isSyncClient
	 */
	public void addData(E data, boolean isSyncClient) {
		data.setId(getIdTail());
		data.setCreateTime();
		data.setUpdateTime();
		super.addData(data);
	}

	/**
	 * 修改数据<br>
	 * 会更新时间，并标记为待上传
	 * 
	 */
	@Override
	public void update(E data) {
		data.setUpdateTime();
		// isUpload 0 queues the row for getUploadDataList and the next upload.
		data.setIsUpload(0);
		super.update(data);
	}

	/**
	 * 删除数据：更新时间并标记为待上传
	 * 
	 * @param data
	 */
	public void delete(E data) {
		// Goes through an ordinary update, so the row stays in the table, now newer and queued for
		// upload.
		data.setUpdateTime();
		data.setIsUpload(0);
		super.update(data);
	}

	/**
	 * 同步修改List <br>
	 * 会更新时间
	 * 
	 * @param dataList
	 */
	public void update(List<E> dataList) {
		for (E data : dataList) {
			update(data);
		}
	}

	/**
	 * 修改数据<br>
	 * 不会更新时间，不标记上传
	 * 
	 * @param data
	 */
	public void updateNotUpload(E data) {
		super.update(data);
	}

	/**
	 * 修改数据<br>
	 * 更新时间，不用同步
	 * 
	 */
	public void updateNotSync2Client(E data) {
		data.setUpdateTime();
		data.setIsUpload(0);
		super.update(data);
	}

	/**
	 * 批量修改，不标记上传
	 * @param dataList
	 */
	public void updateNotUpload(List<E> dataList) {
		for (E data : dataList) {
			updateNotUpload(data);
		}
	}

	/**
	 * 根据ID修改数据的上传状态
	 * 
	 * @param data
	 */
	public void update(UploadResultData data) {
		// Only the isUpload column of the row with this id is rewritten, so the server's upload
		// result can mark rows as sent without touching other fields.
		databaseManager.update(tableName, "isUpload = ?", "id=?", new Object[] { data.getIsUpload() },
				new Object[] { data.getId() });
	}

	/**
	 * 初始化数据或者update
	 * 
	 * @param data
	 */
	public void initOrUpdate(E data) {
		// findDataById skips deleted rows, so a soft-deleted row with this id is handled as new
		// and goes to initData; initOrUpdateAll checks deleted rows too.
		E dataTemp = findDataById(data.getId());
		if (dataTemp != null) {
			updateNotUpload(data);
		} else {
			initData(data);
		}
	}

	/**
	 * 初始化数据或者update(包括已经删除的数据)
	 * 
	 * @param data
	 */
	public void initOrUpdateAll(E data) {
		E dataTemp = findDataByIdIncludeDelete(data.getId());
		if (dataTemp != null) {
			updateNotUpload(data);
		} else {
			initData(data);
		}
	}

	/**
	 * 初始化数据并上传
	 * 
	 * @param data
	 */
	public void initAndUploadData(E data) {
		// The row is queued for upload but keeps the id and times it came with, because
		// addWxOrderData sets neither.
		data.setIsUpload(0);
		addWxOrderData(data);
	}

	/**
	 * 取数据库中未删除的每条数据<br>
	 * <br>
	 * 按ID排序
	 * 
	 * @return
	 */
	public ArrayList<E> getAllDataListNotDelete() {
		return getDataListFromResultSet(
				databaseManager.select(tableName, null, "isDelete=?", new Object[] { 0 }, null, null, "id"));
	}

	/**
	 * 取数据库中未删除的每条数据，以ID为键
	 * 
	 * @return
	 */
	public HashMap<Long, E> getAllMapDataNotDelete() {
		return changeDataList2Map(getAllDataListNotDelete());
	}

	/**
	 * 根据ID查找未删除的数据
	 * 
	 * @param value
	 * @return
	 */
	public E findDataById(long value) {
		return findDataByKey("id", String.valueOf(value));
	}

	/**
	 * 根据ID查找未删除的数据
	 * 
	 * @param value
	 */
	public E findDataById(String value) {
		return findDataByKey("id", value);
	}

	/**
	 * 根据ID查找数据，包括已经删除的
	 * 
	 * @param value
	 * @return
	 */
	public E findDataByIdIncludeDelete(long value) {
		return super.findDataByKey(new String[] { "id" }, new String[] { String.valueOf(value) });
	}

	/**
	 * 根据关键字查找未删除的数据
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public E findDataByKey(String key, long value) {
		return findDataByKey(key, String.valueOf(value));
	}

	/**
	 * 根据关键字查找数据，多加一个条件，就是isDelete=0
	 * 
	 * @param key
	 * @param value
	 */
	@Override
	protected E findDataByKey(String key, String value) {
		// Every lookup that reaches this override also requires isDelete to equal FALSE, which is
		// how the id and key finders here hide soft-deleted rows.
		return super.findDataByKey(new String[] { key, "isDelete" },
				new String[] { value, String.valueOf(MixunTableData.FALSE) });

	}

	/**
	 * 根据关键字查找未删除的数据列表
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	protected ArrayList<E> findDataListByKey(String key, String value) {
		return super.findDataListByKey(new String[] { key, "isDelete" },
				new String[] { value, String.valueOf(MixunTableData.FALSE) });
	}

	/**
	 * 插入一条初始化数据，设置isUpload为1
	 * 
	 * @param data
	 */
	public void initData(E data) {
		// isUpload 1 counts the row as already synced, so getUploadDataList never returns it.
		data.setValue("isUpload", 1);
		super.addData(data);
	}

	/**
	 * 插入列表数据，isUpload设为1
	 * 
	 * @param dataList
	 */
	public void initDataList(List<E> dataList) {
		dataList.forEach(new Consumer<E>() {
			@Override
			public void accept(E t) {
				initData(t);
			}
		});
	}

	/**
	 * 插入数组数据，isUpload设为1
	 * 
	 * @param dataArr
	 */
	public void initDataList(E[] dataArr) {
		for (E data : dataArr) {
			initData(data);
		}
	}

	/**
	 * 上传该数据类全部待上传数据
	 */
	public void upLoadData2Server() {
		upLoadData2Server(getUploadDataList());
	}

	/**
	 * 上传一个数据到服务器
	 * 
	 * @param uploadData
	 */
	public void upLoadData2Server(E uploadData) {
		ArrayList<E> uploadDataList = new ArrayList<>();
		uploadDataList.add(uploadData);
		upLoadData2Server(uploadDataList);
	}

	/**
	 * 上传多条数据到服务器<br>
	 * 
	 * @param uploadDataList
	 */
	public void upLoadData2Server(ArrayList<E> uploadDataList) {
		// Nothing is sent when actionServer is -1, when the list is empty or when the "cate"
		// worker is missing or stopped. This method never changes isUpload, so rows that were not
		// sent stay at 0 and go out with the next full upload.
		if (actionServer != -1) {
			HashMap<String, ArrayList<E>> hashData = new HashMap<>();
			hashData.put("uploadDataList", uploadDataList);
			if (hashData.get("uploadDataList").size() > 0) {
				MixunSocketData<HashMap<String, ArrayList<E>>> fastSocketData = new MixunSocketData<>();
				fastSocketData.setAction(actionServer);
				fastSocketData.setData(hashData);

				MixunClientWorker clientWorker = MixunSocketMain.getInstance().getClient("cate").getWorker(); // 服务器socket
				if (clientWorker != null && clientWorker.isRunning()) {
					clientWorker.writeJsonData(fastSocketData);
				}
			}
		}
	}

	/**
	 * 获得主键
	 * 
	 * @return 返回主键（最后10位）
	 */
	synchronized public String getIdTail() {
		// synchronized so concurrent inserts never get the same tail; %010d pads to ten digits, so
		// start 41 becomes "0000000042".
		return String.format("%010d", ++start);
	}

	public ArrayList<E> getUploadDataList() {
		// Pending rows are those with isUpload "0" that are not soft-deleted.
		return findDataListByKey("isUpload", "0");
	}

	/**
	 * 删除最后一条数据创建时间前若干天的数据
	 * 
	 * @param day
	 */
	public void deleteDataExceedDays(int day) {
		CateTableData lastData = (CateTableData) getLastData();
		if(lastData == null) {
			return;
		}
		// The cutoff lies day days before the last row's create time: day 7 gives 7 × 86,400,000 =
		// 604,800,000 ms earlier. The 24L makes the product a long, so large day counts cannot
		// overflow int.
		delete("createTime < ? ", new String[] {
				MXUtilsDateTime.date2String(lastData.getCreateTime().getTime() - day * 24L * 60 * 60 * 1000, "yyyy-MM-dd HH:mm:ss")});
	}

}
