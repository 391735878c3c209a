package com.zalvovan.ema.data.db.model;

/**
 * Departments form a tree: a row's orgPDeptCode names the orgDeptCode of its parent.
 */
public class OrganizationObj {

	public static final String TABLE_ORGANIZATION = "organization";

	public static final String KEY_ORG_TYPE = "orgType";  // 조직 루트 타입
	public static final String KEY_ORG_DEPT_CODE = "orgDeptCode"; // 조직 부서 코드
	public static final String KEY_ORG_DEPT_PARENT_CODE = "orgPDeptCode"; // 상위 조직 부서 코드
	public static final String KEY_ORG_DEPT_NAME = "orgDeptName"; // 조직 이름.
	public static final String KEY_ORG_DEPT_USERS = "orgDeptUsers"; // 조직에 속해있는 유저
	public static final String KEY_ORG_SUB_DEPTS = "orgSubDepts"; // 조직의 하위 부서들.

	private String orgType;  // 조직 루트 타입
	private String orgDeptCode; // 조직 부서 코드
	private String orgPDeptCode; // 상위 조직 부서 코드
	private String orgDeptName; // 조직 이름.
	/**
	 * Users and sub-departments are each held in one string, not as lists. Splitting or parsing
	 * them is left to the caller.
	 */
	private String orgDeptUsers; // 조직에 속해있는 유저
	/**
	 * The field is orgSubDept (singular), while its key value is "orgSubDepts".
	 */
	private String orgSubDept; // 조직의 하위 부서들.

	public String getOrgType() {
		return orgType;
	}

	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	public String getOrgDeptCode() {
		return orgDeptCode;
	}

	public void setOrgDeptCode(String orgDeptCode) {
		this.orgDeptCode = orgDeptCode;
	}

	public String getOrgPDeptCode() {
		return orgPDeptCode;
	}

	public void setOrgPDeptCode(String orgPDeptCode) {
		this.orgPDeptCode = orgPDeptCode;
	}

	public String getOrgDeptName() {
		return orgDeptName;
	}

	public void setOrgDeptName(String orgDeptName) {
		this.orgDeptName = orgDeptName;
	}

	public String getOrgDeptUsers() {
		return orgDeptUsers;
	}

	public void setOrgDeptUsers(String orgDeptUsers) {
		this.orgDeptUsers = orgDeptUsers;
	}

	public String getOrgSubDept() {
		return orgSubDept;
	}

	public void setOrgSubDept(String orgSubDept) {
		this.orgSubDept = orgSubDept;
	}
}
