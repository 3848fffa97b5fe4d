/*
 * Wraps one database table of CateTableData rows and spreads its writes. Each add or update
 * variant writes through the parent table, then may send the rows to the "server" socket client
 * and broadcast them to every client of the local "server" socket server. New ids come from a
 * counter in start, which createStartLong seeds from the table's largest id. Upload is skipped
 * while actionServer is -1, and client sync while actionClient is -1. Key lookups add an isDelete
 * = FALSE condition unless the method name says IncludeDelete.
 */
package io.ixdenor.pc.cashdesk.database;

import com.drasatro.aspectj.annotation.MXRunOnSingle;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.database.MixunBaseTable;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.server.MixunServerWorker;

import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.CateTableData;
import io.ixdenor.pc.cashdesk.model.UploadResultData;
import io.ixdenor.pc.cashdesk.model.data.ClientSyncData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class CateBaseTable<E extends CateTableData> extends MixunBaseTable<E> {

	/**
	 * Last id tail handed out. createStartLong sets it and getIdTail increments it before each
	 * use.
	 */
	protected long start = 0;

	/**
	 * Socket action code for upload messages; -1 turns upload off.
	 */
	private int actionServer = -1;

	/**
	 * Socket action code for client sync messages; -1 turns client sync off.
	 */
	private int actionClient = -1;
	
	/**
	 * Leaves both action codes at -1, so tables built this way neither upload nor sync.
	 */
	public CateBaseTable(MixunDatabaseManager databaseManager,String tableName, MXClassReflection classReflection) {
		super(databaseManager, tableName, classReflection);
	}

	public CateBaseTable(MixunDatabaseManager databaseManager,String tableName, MXClassReflection classReflection, int actionServer,int actionClient) {
		super(databaseManager, tableName, classReflection);
		this.actionServer = actionServer;
		this.actionClient = actionClient;
	}
	
	/**
	 * Counts ids in the open range from the head followed by ten zeros to head+1 followed by ten
	 * zeros. For head H the bounds are H0000000000 and (H+1)0000000000. A head that is not a
	 * decimal number makes parseInt throw.
	 */
	public void createStartLong() {
		String head = CateSerializableManager.getInstance().getIdHead();
		int headInt = Integer.parseInt(head,10);
		String idStrStart = String.format("%s0000000000", head);
		String idStrEnd = String.format("%s0000000000", headInt + 1);
		ResultSet resultSet = databaseManager.select(tableName, "MAX(id)", "id > ? and id < ?", new String[]{idStrStart,idStrEnd}, null, null, null);
		try {
			if(resultSet == null) {
				this.start = 0;
			}else {
				// MAX over an empty range still gives one row holding null, which the next check
				// turns into a counter of 0.
				resultSet.next();
				String startStr = resultSet.getString(1);
				if(startStr == null) {
					this.start = 0;
				}else {
					// Drops the first nine characters of the largest id and parses the rest as the
					// counter. A SQLException leaves start unchanged, and the result set is still
					// closed below.
					this.start = Long.parseLong(startStr.substring(9),10);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		databaseManager.closeResult(resultSet);
	}

	@Override
	public void addData(E data) {
		// Replaces any caller-set id with a fresh tail and stamps both times before the insert.
		// Upload and client sync follow.
		data.setId(getIdTail());
		data.setCreateTime();
		data.setUpdateTime();
		super.addData(data);
		// 自动上传数据
		upLoadData2Server(data);
		// 自动数据同步到其他client
		syncData2Client(data);
	}
	
	/**
	 * Keeps the caller's id. The row is synced to clients but not sent to the server.
	 */
	public void addDataIncludeIdNotUpload(E data) {
		data.setCreateTime();
		data.setUpdateTime();
		super.addData(data);
		// 不上传数据 本地初始化数据
		// 自动数据同步到其他client
		syncData2Client(data);
	}
	
	/**
	 * Keeps the caller's id and timestamps as they are, then uploads and syncs.
	 */
	public void addWxOrderData(E data) {
		super.addData(data);
		// 自动上传数据
		upLoadData2Server(data);
		// 自动数据同步到其他client
		syncData2Client(data);
	}

	public void addData(E data,boolean isSyncClient) {
		data.setId(getIdTail());
		data.setCreateTime();
		data.setUpdateTime();
		super.addData(data);
		// 自动上传数据
		upLoadData2Server(data);
		if(isSyncClient) {
			// 自动数据同步到其他client
			syncData2Client(data);
		}
	}

	@Override
	public void update(E data) {
		// Marking the row not uploaded puts it back in getUploadDataList until
		// update(UploadResultData) writes the server's result.
		data.setUpdateTime();
		data.setIsUpload(MixunTableData.FALSE);
		super.update(data);
		// 自动上传数据
		upLoadData2Server(data);
		// 自动数据同步到其他client
		syncData2Client(data);
	}
	
	public void update(List<E> datas) {
		for (E data : datas) {
			update(data);
		}
	}

	/**
	 * Leaves timestamps and isUpload untouched. The sync task is queued before the local write.
	 */
	public void updateNotUpload(E data) {
		// 自动数据同步到其他client
		syncData2Client(data);
		super.update(data);
	}
	
	/**
	 * 单表单纯的添加数据
	 * @param data
	 */
	public void justAdd(E data) {
		data.setId(getIdTail());
		data.setCreateTime();
		data.setUpdateTime();
		super.addData(data);
	}
	
	/**
	 * 修改数据并上传，不同步到客户端
	 * @param data
	 */
	public void justUpdate(E data) {
		data.setUpdateTime();
		data.setIsUpload(MixunTableData.FALSE);
		super.update(data);
		upLoadData2Server(data);
	}

	/**
	 * 单纯的修改数据
	 * @param data
	 */
	public void justUpdateOnly(E data) {
		data.setUpdateTime();
		super.update(data);
	}

	/**
	 * 会上传，但是不会被同步到客户端
	 * @param data
	 */
	public void updateNotSync2Client(E data) {
		data.setUpdateTime();
		data.setIsUpload(MixunTableData.FALSE);
		// The upload is sent before the local row is written, and it carries the pending flag set
		// just above.
		upLoadData2Server(data);
		super.update(data);
	}

	public void updateNotUpload(List<E> datas) {
		for (E data : datas) {
			updateNotUpload(data);
		}
	}

	/**
	 * 会上传，但是不会被同步到客户端
	 * @param datas
	 */
	public void updateNotSync2Client(List<E> datas) {
		for (E data : datas) {
			updateNotSync2Client(data);
		}
	}

	/**
	 * 上传数据结果后 修改上传标志
	 * @param resultData
	 */
	public void update(UploadResultData resultData) {
		// Writes only the isUpload column, for the row whose id the server reported.
		databaseManager.update(tableName, "isUpload = ?", "id=?", new Object[]{resultData.getIsUpload()}, new Object[]{resultData.getId()});
	}

	/**
	 * 本地不存在的数据初始化，存在的数据修改但不上传
	 * @param data
	 */
	public void initOrUpdate(E data) {
		E dataTemp = findDataByIdIncludeDelete(data.getId());
		// Deleted rows with this id are found too, so they are updated rather than inserted
		// again. initOrUpdateAll looks up deleted rows as well.
		if(dataTemp == null) {
			initData(data);
		}else{
			updateNotUpload(data);
		}
	}

	/**
	 * 本地不存在的数据添加，存在的数据修改 包含删除的数据
	 * @param data
	 */
	public void addOrUpdateIncludeDelete(E data) {
		// A soft-deleted row counts as existing here, so it is updated rather than added again.
		E dataTemp = findDataByIdIncludeDelete(data.getId());
		if(dataTemp == null) {
			addData(data);
		}else{
			update(data);
		}
	}

	public void addOrUpdate(E data) {
		// A soft-deleted row is not found here, so addData runs and replaces the caller's id with
		// a new tail.
		E dataTemp = findDataById(data.getId());
		if(dataTemp == null) {
			addData(data);
		}else{
			update(data);
		}
	}

	public void initOrUpdateAll(E data) {
		E dataTemp = findDataByIdIncludeDelete(data.getId());
		if(dataTemp != null) {
			updateNotUpload(data);
		}else{
			initData(data);
		}
	}
	
	public void initAndUploadData(E data) {
		// Flags the row as pending, then stores it with its own id and timestamps, uploads it and
		// syncs it.
		data.setIsUpload(MixunTableData.FALSE);
		addWxOrderData(data);
	}

	/**
	 * 获取当前表所有未删除的数据
	 * @return
	 */
	public ArrayList<E> getAllDataListNotDelete() {
		return getDataListFromResultSet(databaseManager.select(tableName, null, "isDelete=?", new String[]{"0"}, null, null, "id"));
	}

	public ArrayList<E> findMoreData(String id,int pageSize) {
		// Returns at most pageSize non-deleted rows with ids above the given id, ordered by id.
		return getDataListFromResultSet(databaseManager.select(tableName, null, "id > ? and isDelete = ?", new String[]{id, "0"}, null, null, "id",false,pageSize));
	}


	/**
	 * 获取当前表未删除的数据哈希
	 * @return
	 */
	public HashMap<Long, E> getAllMapDataNotDelete() {
		return changeDataList2Map(getAllDataListNotDelete());
	}

	/**
	 * 获取当前表未删除的数据并发哈希
	 * @return
	 */
	public ConcurrentHashMap<Long, E> getAllConMapDataNotDelete() {
		ConcurrentHashMap<Long, E> conHash = new ConcurrentHashMap<>();
		for (E data : getAllDataListNotDelete()) {
			// If two rows share an id, the later one replaces the earlier.
			conHash.put(data.getId(), data);
		}
		return conHash;
	}

	public E findDataById(long idValue) {
		return findDataByKey("id",String.valueOf(idValue));
	}
	public E findDataById(long idValue,String columns) {
		return findDataByKey("id",String.valueOf(idValue),columns);
	}
	public E findDataById(String id) {
		return findDataByKey("id",id);
	}

	public boolean isExit(long idValue) {
		// A soft-deleted row with this id gives false.
		return findDataById(idValue) != null;
	}

	public E findDataByIdIncludeDelete(long idValue) {
		// Filters on id alone, so soft-deleted rows are returned too.
		return super.findDataByKey(new String[]{"id"},new String[]{String.valueOf(idValue)});
	}

	public E findDataByKey(String keyName , long keyValue) {
		return findDataByKey(keyName,String.valueOf(keyValue));
	}

	@Override
	protected E findDataByKey(String keyName, String keyValue) {
		// Adds isDelete = FALSE to the caller's key, so deleted rows never match.
		return super.findDataByKey(new String[]{keyName,"isDelete"}, new String[]{keyValue,String.valueOf(MixunTableData.FALSE)});
	}

	@Override
	protected E findDataByKey(String keyName, String keyValue, String columnsName) {
		return super.findDataByKey(new String[]{keyName,"isDelete"}, new String[]{keyValue,String.valueOf(MixunTableData.FALSE)},columnsName);
	}

	protected ArrayList<E> findDataListByKey(String keyName, String keyValue) {
		return super.findDataListByKey(new String[]{keyName,"isDelete"}, new String[]{keyValue,String.valueOf(MixunTableData.FALSE)});
	}

	/**
	 * 本地初始化数据
	 * @param data
	 */
	public void initData(E data) {
		// Rows stored through this path get isUpload 1 and keep the id they arrive with.
		data.setValue("isUpload", 1);
		super.addData(data);
		// 自动数据同步到其他client
		syncData2Client(data);
	}
	
	/**
	 * just加表单初始化数据 不包含客户端同步
	 * 本地初始化数据
	 * @param data
	 */
	public void justInitData(E data) {
		data.setValue("isUpload", 1);
		super.addData(data);
	}

	/**
	 * 初始化在本地不存在的数据
	 * @param datas
	 */
	public void initDataList(List<E> datas) {
		datas.forEach(new Consumer<E>() {
			@Override
			public void accept(E data) {
				// Only non-deleted rows count as present, so a soft-deleted row with the same id
				// is inserted again through initData.
				if(!isExit(data.getId())) {
					initData(data);
				}
			}
		});
	}

	public void justInitDataList(List<E> datas) {
		datas.forEach(new Consumer<E>() {
			@Override
			public void accept(E data) {
				justInitData(data);
			}
		});
	}

	/**
	 * 初始化本地数据
	 * @param datas
	 */
	public void initDataList(E[] datas) {
		for (E data : datas) {
			initData(data);
		}
	}

	public void upLoadData2Server() {
		upLoadData2Server(getUploadDataList());
	}

	/**
	 * 自动上传单个数据到服务器
	 * @param uploadData
	 */
	public  void upLoadData2Server(E uploadData) {
		ArrayList<E> uploadDataList = new ArrayList<>();
		uploadDataList.add(uploadData);
		// The one-element list is built even when upload is off. The check here only decides
		// whether it is sent.
		if (this.actionServer != -1) {
			upLoadData2Server(uploadDataList);
		}
	}

	/**
	 * 自动上传多个数据到服务器，每64条分批发送
	 * @param uploadDataList
	 */
	@MXRunOnSingle(value="syncToServer")
	public  void upLoadData2Server(ArrayList<E> uploadDataList) {
		// Sends rows in batches of 64, since count starts at 1. For example, 130 rows go out as
		// batches of 64, 64 and 2. A batch is dropped if there is no "server" client or its worker
		// is not running, and those rows keep their isUpload value.
		if (this.actionServer != -1) {
			ArrayList<E> realUploadDataList = new ArrayList<>();
			int count = 1;
			for (E e : uploadDataList) {
				realUploadDataList.add(e);
				if(count % 64 == 0){
					HashMap<String, Object> hashData = new HashMap<>();
					hashData.put("uploadDataList", realUploadDataList);
					if(((ArrayList<E>) hashData.get("uploadDataList")).size() > 0){
						MixunSocketData fastSocketData = new MixunSocketData();
						fastSocketData.setAction(this.actionServer);
						fastSocketData.setData(hashData);
						if(MixunSocketMain.getInstance().getClient("server") != null){
							MixunClientWorker clientWorker = MixunSocketMain.getInstance().getClient("server").getWorker();
							if(clientWorker != null && clientWorker.isRunning()){
								clientWorker.writeJsonData(fastSocketData);
							}
						}
					}
					// Starts a new list, because the batch just sent still holds the old one in
					// its map.
					realUploadDataList = new ArrayList<>();
				}
				count ++ ;
			}
			if (realUploadDataList.size() > 0) {
				HashMap<String, Object> hashData = new HashMap<>();
				hashData.put("uploadDataList", realUploadDataList);
				if(((ArrayList<E>) hashData.get("uploadDataList")).size() <= 0){
					return;
				}
				MixunSocketData fastSocketData = new MixunSocketData();
				fastSocketData.setAction(this.actionServer);
				fastSocketData.setData(hashData);
				if(MixunSocketMain.getInstance().getClient("server") == null){
					return ;
				}
				MixunClientWorker clientWorker = MixunSocketMain.getInstance().getClient("server").getWorker();
				if(clientWorker != null && clientWorker.isRunning()){
					clientWorker.writeJsonData(fastSocketData);
				}
			}
		}
	}
	
	/**
	 * 自动同步到其他client
	 * @param syncdata
	 */
	public void syncData2Client(E syncdata) {
		ArrayList<E> syncDataList = new ArrayList<>();
		syncDataList.add(syncdata);
		syncData2Client(syncDataList);

	}
	
	/**
	 * 自动同步到其他client
	 * @param syncDataList
	 */
	protected void syncData2Client(ArrayList<E> syncDataList) {
		// Runs on the single-thread queue named "syncToClient". The action code and server are
		// checked when the task runs, not when it is queued.
		MXThreadManager.executeSingle("syncToClient", new Runnable() {

			@Override
			public void run() {
				if(CateBaseTable.this.actionClient == -1 || MixunSocketMain.getInstance().getServer("server") == null){
					return ;
				}
				for(MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()){
					if(socketWorker.isRunning()){
						// Every running connected worker gets a message holding the same list.
						socketWorker.writeJsonData(new MixunSocketData().setAction(CateBaseTable.this.actionClient).setData(new ClientSyncData().setDataArrayList(syncDataList)));
					}
				}
			}
		});
	}

	/*
	 * 生成数据库ID尾部
	 */
	public synchronized String getIdTail() {
		// Synchronized, so two callers never get the same tail. Pre-increment makes the first tail
		// after start 0 "0000000001". Values past ten digits are printed longer, not cut.
		return String.format("%010d", ++start);
	}

	public ArrayList<E> getUploadDataList() {
		// Rows still waiting for upload, deleted ones included, since this overload adds no
		// isDelete condition.
		return findDataListByKey(new String[]{"isUpload"}, new String[]{String.valueOf(MixunTableData.FALSE)});
	}

	/**
	 * The cut-off is counted back from the newest row's createTime, not from the current clock.
	 * With days = 7, rows created more than 604800000 ms before that row are passed to delete.
	 * Rows with ids at or above the fixed bound are left out of the reference lookup.
	 */
	public void deleteDataExceedDays(int days) {
		Timestamp lastData = null;
		// For work_record the reference row must also be non-deleted. Other tables take the newest
		// row below the bound whatever its isDelete value.
		if("work_record".equals(tableName)){
			ResultSet result = databaseManager.select(tableName, "createTime", "isDelete=? and id < ?",
					new String[]{String.valueOf(MixunTableData.FALSE),"1100000000000000000"}, null, null, "id",true,1);
			try {
				if(result.next()){
					lastData = result.getTimestamp("createTime");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			databaseManager.closeResult(result);
		}else {
			lastData = getLocalLastData();
		}
		if(lastData == null){
			// With no reference row, nothing is deleted.
			return ;
		}
		// days*24L makes the product a long, so large day counts do not overflow int.
		delete("createTime < ? ", new String[]{MXUtilsDateTime.date2String(lastData.getTime() - days*24L*60*60*1000, "yyyy-MM-dd HH:mm:ss")});
	}

	public Timestamp getLocalLastData(){
		ResultSet result = databaseManager.select(tableName, "createTime", "id < ?",
				new String[]{"1100000000000000000"}, null, null, "id",true,1);
		Timestamp lastData = null;
		try {
			if(result.next()){
				lastData = result.getTimestamp("createTime");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		databaseManager.closeResult(result);
		return lastData;
	}

	/**
	 * 找一个数据的上一条数据
	 * @return
	 */
	public E findPreviousData(long id) {
		// Looks only at id - 1. If that row is missing or deleted, the result is null; the search
		// does not go further back.
		if(id <= 0){
			return null;
		}
		id -= 1;
		return findDataByKey(new String[]{"id","isDelete"}, new String[]{String.valueOf(id),String.valueOf(MixunTableData.FALSE)});
	}

	/**
	 * 找一个数据的下一条数据
	 * @param id
	 * @return
	 */
	public E findNextData(long id) {
		// Checks only id + 1. If that row is missing or deleted, the result is null.
		if(id <= 0){
			return null;
		}
		id += 1;
		return findDataByKey(new String[]{"id","isDelete"}, new String[]{String.valueOf(id),String.valueOf(MixunTableData.FALSE)});
	}

	public void deleteData(E data) {
		// Matches on id alone, so a row is passed to delete whatever its isDelete value.
		delete("id = ? ", new String[]{String.valueOf(data.getId())});
	}
}
