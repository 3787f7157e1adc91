package com.melvarix.ewc.service.ccfile;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.Service;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.util.DateUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 발송파일 관리
 */
public class CCfileService implements Service {

	private ServiceRequest req;

	private ServiceResponse res;

	static Log log = LogFactory.getLog(CCfileService.class);

	private ServiceResource resource;

	private String repository = null;

	private boolean saveFailed = false;

	/**
	 * @brief 기본 생성자 ServiceResource를 받아온다. repository Path를 받아온다.
	 * @param 없음
	 * @return 없음
	 */
	public CCfileService() {
		res = new ServiceResponse();
		resource = ServiceManager.getServiceResource();// resource를 받아온다.
		Configuration config = ServiceManager.getConfiguration();

		// Without a configuration the repository path stays null.
		if (config != null) {
			repository = config.getString("service.ccfile.repository");// repository를 받아온다.
		}
		log.debug("repository = [" + repository + "]");
		log.debug("CCfileService Contructor --- 종료");

	}

	public void setRequest(ServiceRequest req) {
		this.req = req;
	}

	/**
	 * @brief 작업 결과 ServiceResponse를 돌려준다.
	 * @param 없음
	 * @return 작업 결과 ServiceResponse
	 */
	public ServiceResponse getResponse() {
		return res;
	}

	/**
	 * @brief repository에 데이터를 넣는다. ServiceRequest 에서 user와 grid form의
	 *        데이터를 추출해온다. ServiceDataList 의 사이즈 만큼 돌면서 grid form의 데이터를 찾아낸다.
	 *        데이터가 있을 경우 성공에 대한 ServiceResponse 데이터를 저장한다. 데이터가 없을 경우 실패에 대한
	 *        ServiceResponse 데이터를 저장한다.
	 * @param 없음
	 * @return 없음
	 */
	public void execute() {
		ServiceDataList list = req.getServiceDataList();
		ServiceData user = list.get("user");
		Vector gridData = new Vector();
		int dataType = -1;
		boolean bGrid = false;

		// Only type 2 entries with dataType 3 are collected as grids, and one such entry is enough
		// for the success path.
		for (int i = 0; i < list.size(); i++) {
			ServiceData temp = list.get(i);
			// type 2 : form, dataType 3 : grid
			if (temp.getType() == 2) {
				dataType = temp.getDataType();
				if (3 == dataType) {
					gridData.addElement(temp);
					bGrid = true;
				}
			}
		}

		if (bGrid) {
			res.setServiceDataList(getSuccessOutdata(user, gridData));
		} else {
			res.setServiceDataList(getFailOutdata(user, gridData));
			ServiceDataList vout = new ServiceDataList();
			ServiceData resheader = new ServiceData("header", 1);
			list.add(resheader);
		}
	}

	/**
	 * @brief service fail return 40001 to controller
	 * @param user
	 *            사용자 정보
	 * @param data
	 *            grid 데이터
	 * @return ServiceDataList 작업 결과
	 */
	public ServiceDataList getFailOutdata(ServiceData user, Vector data) {
		ServiceDataList list = new ServiceDataList();

		int flag = 0;
		String message = null;

		flag = 40001;
		message = resource.getServiceMessage(flag);
		log.debug("message = " + message);

		// The header is added only when a message exists for the flag; otherwise the returned list
		// is empty.
		if (flag != 0 && message != null) {
			ServiceDataList vout = new ServiceDataList();
			ServiceData resheader = new ServiceData("header", 1);
			resheader.add("flag", new Integer(flag).toString());
			resheader.add("message", message);
			list.add(resheader);
		}

		return list;
	}

	/**
	 * @brief grid 데이터를 repository에 파일로 저장하고 service success return 20000 to controller
	 * @param user
	 *            사용자 정보
	 * @param vt
	 *            grid 데이터
	 * @return ServiceDataList 작업 결과
	 */
	public ServiceDataList getSuccessOutdata(ServiceData user, Vector vt) {
		ServiceDataList list = new ServiceDataList();
		int flag = 0;
		String message = null;
		StringBuffer sb = new StringBuffer();
		// The flag lives on the instance, so it is reset for each call. Any file that fails below
		// turns the whole reply into the 40001 failure, though files already written stay in the
		// repository.
		saveFailed = false;
		for (int k = 0; k < vt.size(); k++) {
			// Cleared for each grid so every file holds only its own rows.
			sb.setLength(0);
			// k keeps names distinct when several grids in one request share the same userNo and
			// timestamp.
			String fileName = user.get("userNo") + "_" + DateUtilities.todayTime() + "_" + k;
			ServiceData data = (ServiceData) vt.get(k);
			// Rows are read under keys "0" up to size minus 2; with size 4 that is "0", "1" and
			// "2".
			for (int i = 0; i < (data.size()) - 1; i++) {
				String[] arr = data.getArray(Integer.toString(i));
				// Cells are joined by commas without quoting, one line per row, so {"a","b"}
				// becomes "a,b\n".
				for (int j = 0; j < arr.length; j++) {
					if (j != arr.length - 1) {
						sb.append(arr[j]).append(",");
					} else {
						sb.append(arr[j]);
					}
				}
				sb.append("\n");
			}
			// repository 에 save
			saveServiceDataList(fileName, sb.toString());
		}
		if (saveFailed) {
			return getFailOutdata(user, vt);
		}

		flag = 20000;
		message = resource.getServiceMessage(flag);
		log.debug("message = " + message);

		if (flag != 0 && message != null) {
			ServiceDataList vout = new ServiceDataList();
			ServiceData resheader = new ServiceData("header", 1);
			resheader.add("flag", new Integer(flag).toString());
			resheader.add("message", message);
			list.add(resheader);
		}

		return list;
	}

	/**
	 * @brief 파일이름과 데이터를 받아 repository에 저장한다.
	 * @param fileName
	 *            파일명
	 * @param data
	 *            사용자 입력데이터
	 * @return 없음
	 */
	public void saveServiceDataList(String fileName, String data) {
		ObjectOutputStream oos = null;
		FileOutputStream out = null;
		try {
			File dir = new File(repository);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName);
			String dirPath = dir.getCanonicalPath();
			// Appending the separator stops a sibling directory sharing the prefix, such as repo2
			// next to repo, from passing the startsWith check.
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			// A name that resolves outside the repository is rejected through the IOException
			// path, so it also sets saveFailed.
			if (!file.getCanonicalPath().startsWith(dirPath)) {
				throw new IOException("file name is not inside repository : " + fileName);
			}
			out = new FileOutputStream(file);
			// getBytes uses the platform default charset.
			out.write(data.getBytes());
			out.flush();
		} catch (FileNotFoundException e) {
			saveFailed = true;
			if (log.isWarnEnabled()) {
				log.warn("FileNotFoundException : " + e);
			}
		} catch (IOException ie) {
			saveFailed = true;
			if (log.isWarnEnabled()) {
				log.warn("IOException : " + ie);
			}
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (Exception ie) {
				}
			if (oos != null)
				try {
					oos.close();
				} catch (Exception ie) {
				}
		}
	}

}
