<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
<?mso-application progid="Word.Document"?>
<#-- The report as a Word 2003 XML document; WordHandler fills the data map and escapes the text. -->
<#macro p text bold=false><w:p><w:r><#if bold><w:rPr><w:b/></w:rPr></#if><w:t>${text}</w:t></w:r></w:p></#macro>
<#macro img name data width height><w:p><w:r><w:pict><w:binData w:name="wordml://${name}">${data}</w:binData><v:shape style="width:${width}pt;height:${height}pt"><v:imagedata src="wordml://${name}"/></v:shape></w:pict></w:r></w:p></#macro>
<#macro sdks row><#if row.behaviorBody??><#list row.behaviorBody as s><@p text="  ${s.sdkName!s.sdkPackages}: ${s.count!0}"/></#list></#if></#macro>
<w:wordDocument xmlns:w="http://schemas.microsoft.com/office/word/2003/wordml" xmlns:v="urn:schemas-microsoft-com:vml" xmlns:o="urn:schemas-microsoft-com:office:office">
<w:body>
<@img name="logo.png" data=LOGO width=120 height=40/>
<@p text=REPORT_NAME bold=true/>
<@p text="检测时间：${APK_CHECK_TIME}"/>
<@p text="应用信息" bold=true/>
<@p text="应用名称：${APK_NAME}"/>
<@p text="文件名称：${APK_FILE_NAME}"/>
<@p text="包名：${PACKAGE_NAME}"/>
<@p text="版本：${VERSION}"/>
<@p text="大小：${APP_SIZE}"/>
<@p text="MD5：${MD5_VALUE}"/>
<@p text="签名：${SIGN}"/>
<@p text="${MIN_SDK_VERSION}  ${TARGET_SDK_VERSION}"/>
<@p text="加固：${PACKER_STATUS} ${PACKER_NAME!}"/>
<@p text="检测环境：${CHECK_ENVIRONMENT}"/>
<#if apptype??>
<@p text="权限分布" bold=true/>
<#if BASE1?has_content><@img name="applyPie.png" data=BASE1 width=180 height=180/></#if>
<#if BASE2?has_content><@img name="usePie.png" data=BASE2 width=180 height=180/></#if>
<@p text="申请的权限" bold=true/>
<#if authorityList??><#list authorityList as a><@p text="${a.value}  ${a.mean}  ${a.hLevel}  使用：${a.isUse}"/></#list></#if>
<@p text="使用的敏感权限" bold=true/>
<#if sensitiveList??><#list sensitiveList as a><@p text="${a.value}  ${a.mean}  ${a.leve!}"/><@sdks row=a/></#list></#if>
<@p text="使用但未申请的权限" bold=true/>
<#if senPList??><#list senPList as a><@p text="${a.value}  ${a.mean}  ${a.hLevel}"/><@sdks row=a/></#list></#if>
<@p text="使用的权限行为" bold=true/>
<#if useList??><#list useList as a><@p text="${a.value}  ${a.mean}  ${a.hLevel}"/><@sdks row=a/></#list></#if>
</#if>
<#if urltype??>
<@p text="访问的URL" bold=true/>
<#if signalList??><#list signalList as u><@p text="${u.domain}  次数：${u.count}"/><#list u.pAndI as i><@p text="  ${i.ip}  ${i.position}"/></#list></#list></#if>
</#if>
</w:body>
</w:wordDocument>
