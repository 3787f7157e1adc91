<?xml version="1.0" encoding="UTF-8"?>
<!-- queries for JSPs, read by com.melvarix.hanacms.util.xBankQueryUtil.getQuery("code", id) from derby.querypath -->
<queries>
	<query id="codeList">select code, name from code_info where code_class = ? order by code</query>
	<query id="zipcodeByDong">select zipcode, sido, gugun, dong, ri from zip_code where dong = ?</query>
</queries>
