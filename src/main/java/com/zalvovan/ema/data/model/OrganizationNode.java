/*
 * Pairs a node type string with an employee record or an organization record. Nothing ties orgType
 * to which of the two is set, so callers pick the getter to read.
 */
package com.zalvovan.ema.data.model;

import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.db.model.OrganizationObj;

public class OrganizationNode {
  private String orgType;
  private EmployeeObj employee;
  private OrganizationObj organization;

  public String getOrgType() {
    return orgType;
  }

  public void setOrgType(String orgType) {
    this.orgType = orgType;
  }

  public EmployeeObj getEmployee() {
    return employee;
  }

  public void setEmployee(EmployeeObj employee) {
    this.employee = employee;
  }

  public OrganizationObj getOrganization() {
    return organization;
  }

  public void setOrganization(OrganizationObj organization) {
    this.organization = organization;
  }
}
