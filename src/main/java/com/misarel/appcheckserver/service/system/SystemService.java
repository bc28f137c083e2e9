/*
 * Manages uploaded client packages. It finds this server's IPv4 address, records an uploaded
 * client file with its parsed app info, and deletes the files of older uploads of the same type.
 * It also reads back the newest upload per type, or the newest for one type. Upload records are
 * kept through ClientUploadDao, and the files sit on disk at the paths those records hold.
 */
package com.misarel.appcheckserver.service.system;

import com.misarel.appcheckserver.dao.ClientUploadDao;
import com.misarel.appcheckserver.model.ApkInfo;
import com.misarel.appcheckserver.model.ClientUpload;
import com.misarel.appcheckserver.util.PageUtil;
import com.misarel.platform.web.controller.result.PageResult;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class SystemService {

    private static final Logger log = LoggerFactory.getLogger(SystemService.class);

    @Value("${apk.save.path}")
    private String apkSavePath;

    @Autowired
    private ClientUploadDao clientUploadDao;

    /**
     * 获取当前服务器IP地址
     * @return
     */
    public String getInet4Address() {
        String ip = null;
        try {
            final Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                final NetworkInterface ni = nis.nextElement();
                final Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    final InetAddress ia = ias.nextElement();
                    if (ia instanceof Inet4Address && !"127.0.0.1".equals(ia.getHostAddress())) {
                        ip = ia.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            log.error(e.getMessage());
        }
        return ip;
    }

    /**
     * 上传客户端，并删除旧版本
     * @param file
     */
    public void uploadFile(File file, String type, ApkInfo apkInfo) throws Exception{
        ClientUpload clientUpload =  new ClientUpload();
        clientUpload.setType(type);
        clientUpload.setPath(file.getAbsolutePath());
        clientUpload.setCreateTime(new Date());
        clientUpload.setVersion(apkInfo.getAppVersion());
        clientUpload.setAppName(apkInfo.getAppName());
        clientUpload.setAppPackage(apkInfo.getAppPackageName());
        // The record is saved first because its generated id is passed to findByType, which lets
        // the query tell the new upload apart from older ones of the same type.
        ClientUpload cu = clientUploadDao.save(clientUpload);

        List<ClientUpload> byType = clientUploadDao.findByType(type, cu.getId());
        if(!CollectionUtils.isEmpty(byType)){
            for (ClientUpload client : byType) {
                String path = client.getPath();
                // deleteQuietly never throws and ignores missing paths, so one failed delete does
                // not stop the rest. The old rows themselves are left in the database.
                FileUtils.deleteQuietly(new File(path));
            }
        }
    }

    /**
     * 获各个类型最新客户端版本
     * @return
     */
    public List<ClientUpload> getClientVersion(){
        List<ClientUpload> clientUploads = new ArrayList<>();

        List<ClientUpload> allgroupByType = clientUploadDao.findAllOrderById();
        if(!CollectionUtils.isEmpty(allgroupByType)){
            Map<String, List<ClientUpload>> clientUploadGroupByType = allgroupByType.stream().collect(Collectors.groupingBy(ClientUpload::getType));
            for (Map.Entry<String, List<ClientUpload>> entrySet : clientUploadGroupByType.entrySet()) {
                // groupingBy keeps each group in the DAO's order, so this takes the first row per
                // type as findAllOrderById returns it. The types come out in HashMap order, which
                // is unspecified.
                ClientUpload clientUpload = entrySet.getValue().get(0);
                clientUploads.add(clientUpload);
            }
        }

        return clientUploads;
    }

    /**
     * 根据类型获取当前客户端对应版本，列表
     * @param type
     * @return
     */
    public  PageResult<ClientUpload> getClientVersionByType(String type,Integer pageNo, Integer pageSize){
        // 转义反斜杠和单引号，防止SQL注入
        String escapedType = type == null ? null : type.replace("\\", "\\\\").replace("'", "''");

        // The subquery picks the largest id for the type, so at most one row matches and the page
        // holds that single upload or nothing.
        String sql = "SELECT * from t_client_upload WHERE id = (select MAX(id) from t_client_upload where type = '" + escapedType +"' order by id desc)";

        PageResult<ClientUpload> page = clientUploadDao.pageBySqlJdbc(sql, null, PageUtil.getInitPageInfo(pageNo, pageSize), "", ClientUpload.class);

        return page;
    }



}
