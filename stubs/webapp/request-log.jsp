<%-- Part of the example web application: logs one line through log4j for each request, so the
	MDC values of Log4jMDCConfigServletRequestListener show in WEB-INF/log4j.xml's rolling file. --%>
<%@ page contentType="text/plain; charset=UTF-8" %><%
	org.apache.log4j.Logger.getLogger("request-log").info("served");
%>logged
