package com.melvarix.ewc.file;

import com.oreilly.servlet.multipart.FileRenamePolicy;

import java.io.File;

/**
 * FileUpLoader 의 임시 저장용 정책: 이름을 바꾸지 않는다 (같은 이름의 임시 파일은 교체).
 * 추가(DefaultFileRenamePolicy) 또는 교체는 FileUpLoader 가 최종 위치로 옮길 때 정한다.
 */
public class JBBankFileRenamePolicy implements FileRenamePolicy
{
	public File rename(File f)
	{
		return f;
	}
}
