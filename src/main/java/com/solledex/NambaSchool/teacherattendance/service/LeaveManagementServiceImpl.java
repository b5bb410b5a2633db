/*
 * Manages leave policies, teacher leave requests, yearly leave balances and the approval trail,
 * all through JPA repositories inside Spring transactions. Policies are looked up by code and
 * soft-deleted, never removed. applyLeave checks a request against the policy and the teacher,
 * counts working days, creates the year's balance row if it is missing, and stores the request as
 * PENDING or, when the policy needs no approval, as APPROVED with the days debited at once.
 * approveLeave and cancelLeave move a request through its statuses, debit or refund the same
 * balance row, and return the request with its approval log. Balance rows are keyed by teacher,
 * policy and the year of the request's from-date, so every debit and refund must use that same
 * year.
 */
package com.solledex.NambaSchool.teacherattendance.service;

import com.solledex.NambaSchool.exception.ResourceNotFoundException;
import com.solledex.NambaSchool.teacher.TeacherModel;
import com.solledex.NambaSchool.teacher.TeacherRepository;
import com.solledex.NambaSchool.teacherattendance.dto.LeaveDto.LeaveApprovalRequest;
import com.solledex.NambaSchool.teacherattendance.dto.LeaveDto.LeaveBalanceResponse;
import com.solledex.NambaSchool.teacherattendance.dto.LeaveDto.LeavePolicyRequest;
import com.solledex.NambaSchool.teacherattendance.dto.LeaveDto.LeavePolicyResponse;
import com.solledex.NambaSchool.teacherattendance.dto.LeaveDto.LeaveRequestApply;
import com.solledex.NambaSchool.teacherattendance.dto.LeaveDto.LeaveRequestResponse;
import com.solledex.NambaSchool.teacherattendance.entity.LeaveApproval;
import com.solledex.NambaSchool.teacherattendance.entity.LeaveBalance;
import com.solledex.NambaSchool.teacherattendance.entity.LeavePolicy;
import com.solledex.NambaSchool.teacherattendance.entity.LeaveRequest;
import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums.LeaveRequestStatus;
import com.solledex.NambaSchool.teacherattendance.mapper.LeaveMapper;
import com.solledex.NambaSchool.teacherattendance.repository.LeaveApprovalRepository;
import com.solledex.NambaSchool.teacherattendance.repository.LeaveBalanceRepository;
import com.solledex.NambaSchool.teacherattendance.repository.LeavePolicyRepository;
import com.solledex.NambaSchool.teacherattendance.repository.LeaveRequestRepository;
import com.solledex.NambaSchool.teacherattendance.repository.SchoolHolidayRepository;
import com.solledex.NambaSchool.teacherattendance.specification.LeaveRequestSpecification;
import com.solledex.NambaSchool.user.Role;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
* LeaveManagementServiceImpl
*
* Service to handle leave policy management, request lifecycles, balance calculation and approvals.
*/
@Service
@RequiredArgsConstructor
public class LeaveManagementServiceImpl implements LeaveManagementService {

	private final LeavePolicyRepository policyRepository;
	private final LeaveBalanceRepository balanceRepository;
	private final LeaveRequestRepository requestRepository;
	private final LeaveApprovalRepository approvalRepository;
	private final TeacherRepository teacherRepository;
	/**
	 * Queried once for every calendar day of a requested range in applyLeave, so long ranges cost
	 * one lookup per day.
	 */
	private final SchoolHolidayRepository holidayRepository;
	private final LeaveMapper leaveMapper;

	@Override
	@Transactional
	public LeavePolicyResponse createPolicy(LeavePolicyRequest request, String username) {
		// Only non-deleted policies are checked, so a code whose policy was soft-deleted by
		// deletePolicy passes this check.
		if (policyRepository.findByCodeAndDeletedFalse(request.getCode()).isPresent()) {
			throw new IllegalStateException("Leave policy with code " + request.getCode() + " already exists.");
	}

	// A null gender restriction or employee type becomes "ALL", and given values are upper-cased
	// so applyLeave's case-insensitive test against "ALL" works; a missing minimum service becomes
	// 0 months and a missing continuous-day limit becomes 30.
	LeavePolicy policy = LeavePolicy.builder()
			.name(request.getName())
			.code(request.getCode())
			.totalDays(request.getTotalDays())
			.carryForward(request.getCarryForward())
			.maxCarry(request.getMaxCarry())
			.encashment(request.getEncashment())
			.requiresApproval(request.getRequiresApproval())
			.allowHalfDay(request.getAllowHalfDay())
			.genderRestriction(request.getGenderRestriction() != null ? request.getGenderRestriction().toUpperCase() : "ALL")
			.applicableEmployeeType(request.getApplicableEmployeeType() != null ? request.getApplicableEmployeeType().toUpperCase() : "ALL")
			.probationAllowed(request.getProbationAllowed())
			.minimumServiceMonths(request.getMinimumServiceMonths() != null ? request.getMinimumServiceMonths().intValue() : 0)
			.maximumContinuousDays(request.getMaximumContinuousDays() != null ? request.getMaximumContinuousDays().intValue() : 30)
			.documentsRequired(request.getDocumentsRequired())
			.createdBy(username)
			.deleted(false)
			.build();

	LeavePolicy saved = policyRepository.save(policy);
	return leaveMapper.toResponse(saved);
	}

	@Override
	@Transactional
public LeavePolicyResponse updatePolicy(Long id, LeavePolicyRequest request, String username) {
	LeavePolicy policy = policyRepository.findById(id).orElseThrow(() ->
		new ResourceNotFoundException("Leave policy not found with ID: " + id));

	// The code is never changed here, so it stays the key that applyLeave looks policies up by;
	// the same null defaults as createPolicy apply, so leaving gender out resets it to "ALL".
	policy.setName(request.getName());
	policy.setTotalDays(request.getTotalDays());
	policy.setCarryForward(request.getCarryForward());
	policy.setMaxCarry(request.getMaxCarry());
	policy.setEncashment(request.getEncashment());
	policy.setRequiresApproval(request.getRequiresApproval());
	policy.setAllowHalfDay(request.getAllowHalfDay());
	policy.setGenderRestriction(request.getGenderRestriction() != null ? request.getGenderRestriction().toUpperCase() : "ALL");
	policy.setApplicableEmployeeType(request.getApplicableEmployeeType() != null ? request.getApplicableEmployeeType().toUpperCase() : "ALL");
	policy.setProbationAllowed(request.getProbationAllowed());
	policy.setMinimumServiceMonths(request.getMinimumServiceMonths() != null ? request.getMinimumServiceMonths().intValue() : 0);
	policy.setMaximumContinuousDays(request.getMaximumContinuousDays() != null ? request.getMaximumContinuousDays().intValue() : 30);
	policy.setDocumentsRequired(request.getDocumentsRequired());
	policy.setUpdatedBy(username);

	LeavePolicy saved = policyRepository.save(policy);
	return leaveMapper.toResponse(saved);
}

@Override
@Transactional(readOnly = true)
public List<LeavePolicyResponse> getAllPolicies() {
	return policyRepository.findAllByDeletedFalse().stream()
			.map(leaveMapper::toResponse)
			.collect(Collectors.toList());
}

@Override
@Transactional
public void deletePolicy(Long id, String username) {
	LeavePolicy policy = policyRepository.findById(id).orElseThrow(() ->
		new ResourceNotFoundException("Leave policy not found with ID: " + id));
		// Soft delete: the row stays, so balances and requests that point at it keep their link,
		// while getAllPolicies and applyLeave's code lookup stop returning it.
		policy.setDeleted(true);
		policy.setUpdatedBy(username);
		policyRepository.save(policy);
}

@Override
@Transactional
public LeaveRequestResponse applyLeave(LeaveRequestApply request, String employeeId, String username) {
	TeacherModel teacher = teacherRepository.findByEmployeeId(employeeId).orElseThrow(() ->
		new ResourceNotFoundException("Teacher not found with employee ID: " + employeeId));

	LeavePolicy policy = policyRepository.findByCodeAndDeletedFalse(request.getLeavePolicyCode()).orElseThrow(() ->
		new ResourceNotFoundException("Leave policy not found with code: " + request.getLeavePolicyCode()));

	// 1. Validate dates (must apply in advance if not emergency)
	if (!request.getEmergency() && request.getFromDate().isBefore(LocalDate.now().plusDays(1))) {
		// isBefore(tomorrow) rejects today and any past date, so without the emergency flag a
		// leave starting today fails here.
		throw new IllegalArgumentException("Non-emergency leaves must be applied at least 1 day in advance.");
	}

	// 2. Validate eligibility (gender, minimum service, probation rules)
	if (!"ALL".equalsIgnoreCase(policy.getGenderRestriction()) && !policy.getGenderRestriction().equalsIgnoreCase(teacher.getGender())) {
		// equalsIgnoreCase returns false for a null teacher gender, so a teacher with no gender is
		// refused any restricted policy.
		throw new IllegalArgumentException("This leave type is restricted to: " + policy.getGenderRestriction());
	}

	// Period.between counts only whole months: joining on 15 January and applying on 14 July gives
	// 5 months 29 days, so toTotalMonths yields 5 and the teacher counts as on probation.
	int serviceMonths = (int) java.time.Period.between(teacher.getJoiningDate(), LocalDate.now()).toTotalMonths();
	if (serviceMonths < policy.getMinimumServiceMonths()) {
		throw new IllegalArgumentException("Minimum service required for this leave is " + policy.getMinimumServiceMonths() + " months.");
	}

	// Less than 6 months of service counts as probation
	boolean inProbation = serviceMonths < 6;
	// The 6-month probation limit is fixed here; when a policy's minimum service is 6 months or
	// more, the check above has already rejected everyone this one could catch.
	if (inProbation && !policy.getProbationAllowed()) {
		throw new IllegalArgumentException("This leave is not allowed during probation.");
	}

	// 3. Check for overlapping active leaves
	boolean overlaps = requestRepository.existsOverlappingLeave(
			teacher.getId(), request.getFromDate(), request.getToDate(), List.of(LeaveRequestStatus.REJECTED, LeaveRequestStatus.CANCELLED));
	// REJECTED and CANCELLED are passed to the query as the statuses to leave out, so pending,
	// level-one and approved requests block new dates that overlap them.
	if (overlaps) {
		throw new IllegalStateException("Overlapping leave application found for the requested dates.");
	}

	// Boolean.FALSE.equals means a null allowHalfDay on the policy still permits half-day
	// requests.
	if (request.getHalfDay() && Boolean.FALSE.equals(policy.getAllowHalfDay())) {
		throw new IllegalArgumentException("Half-day leave is not allowed for this leave type.");
	}

	// 4. Calculate working days (excluding Sundays and School Holidays)
	double totalDays = 0;
	LocalDate date = request.getFromDate();
	// Both ends of the range are included, and the half-day value applies to each counted day:
	// Friday to Monday with no holidays gives Friday, Saturday and Monday for 3 days, or 1.5 as
	// half-days. Only Sunday is treated as a week-off.
	while (!date.isAfter(request.getToDate())) {
		boolean isSunday = date.getDayOfWeek() == DayOfWeek.SUNDAY;
		boolean isHoliday = holidayRepository.findByHolidayDateAndDeletedFalse(date).isPresent();
		
		if (!isSunday && !isHoliday) {
			totalDays += request.getHalfDay() ? 0.5 : 1.0;
		}
		date = date.plusDays(1);
	}

	// Also catches a toDate earlier than fromDate, since the loop then never runs and the total
	// stays 0.
	if (totalDays <= 0) {
		throw new IllegalArgumentException("Requested range consists entirely of holidays or week-offs.");
	}

	// The limit is compared with working days, not calendar days, so a range that spans Sundays or
	// holidays may cover more calendar days than the limit.
	if (policy.getMaximumContinuousDays() != null && totalDays > policy.getMaximumContinuousDays()) {
		throw new IllegalArgumentException("Leave request exceeds maximum continuous allowed days (" + policy.getMaximumContinuousDays() + ").");
	}

	// 5. Check leave balances for balance day adjustments
	int currentYear = request.getFromDate().getYear();
	// The year comes from the from-date, so a range that runs past 31 December is charged entirely
	// to the starting year's balance. A missing row is created here with the policy's full total
	// and nothing carried forward; if a later check throws, the transaction's rollback also
	// discards this new row.
	LeaveBalance balance = balanceRepository.findByTeacherIdAndLeavePolicyIdAndYearAndDeletedFalse(
			teacher.getId(), policy.getId(), currentYear).orElseGet(() -> {
				LeaveBalance newBalance = LeaveBalance.builder()
						.teacher(teacher)
						.leavePolicy(policy)
						.year(currentYear)
						.allocated(policy.getTotalDays().doubleValue())
						.used(0.0)
						.remaining(policy.getTotalDays().doubleValue())
						.carriedForward(0.0)
						.createdBy("SYSTEM")
						.deleted(false)
						.build();
				return balanceRepository.save(newBalance);
			});

	// Pending requests do not reduce remaining, so several pending requests can together exceed
	// the balance; approveLeave checks again at final approval.
	if (balance.getRemaining() < totalDays) {
		throw new IllegalArgumentException("Insufficient leave balance. Requested: " + totalDays + ", Available: " + balance.getRemaining());
	}

	// 6. Build LeaveRequest
	LeaveRequest leaveRequest = LeaveRequest.builder()
			.teacher(teacher)
			.leavePolicy(policy)
			.fromDate(request.getFromDate())
			.toDate(request.getToDate())
			.halfDay(request.getHalfDay())
			.session(request.getSession())
			.reason(request.getReason())
			.attachment(request.getAttachment())
			.emergency(request.getEmergency())
			.contactNumber(request.getContactNumber())
			.status(policy.getRequiresApproval() ? LeaveRequestStatus.PENDING : LeaveRequestStatus.APPROVED)
			.numberOfDays(totalDays)
			.createdBy(username)
			.deleted(false)
			.build();

	// When approval is needed, nothing is debited here; the debit happens only at final approval
	// in approveLeave.
	if (!policy.getRequiresApproval()) {
		// Automatically adjust balance if no approval is required
		balance.setUsed(balance.getUsed() + totalDays);
		balance.setRemaining(balance.getRemaining() - totalDays);
		balanceRepository.save(balance);
	}

	LeaveRequest saved = requestRepository.save(leaveRequest);
	// A new request has no approval entries yet, so an empty list is mapped.
	return leaveMapper.toResponse(saved, java.util.Collections.emptyList());
}

@Override
@Transactional
public LeaveRequestResponse approveLeave(Long requestId, LeaveApprovalRequest request, String username, String roleName) {
	LeaveRequest leaveRequest = requestRepository.findById(requestId).orElseThrow(() ->
		new ResourceNotFoundException("Leave request not found with ID: " + requestId));

	// Any other status, such as PENDING or LEVEL_1_APPROVED, may go on, so a request already at
	// level one can receive its final approval.
	if (leaveRequest.getStatus() == LeaveRequestStatus.APPROVED || leaveRequest.getStatus() == LeaveRequestStatus.REJECTED || leaveRequest.getStatus() == LeaveRequestStatus.CANCELLED) {
		throw new IllegalStateException("Leave request is already " + leaveRequest.getStatus());
	}

	Role approverRole;
	try {
		// Strips a Spring Security style prefix, e.g. "ROLE_HR" becomes HR; names that match no
		// Role are rethrown with the original role name.
		approverRole = Role.valueOf(roleName.replace("ROLE_", ""));
	} catch (IllegalArgumentException e) {
		throw new IllegalArgumentException("Invalid approver role: " + roleName);
	}

	// valueOf throws for unknown status text; any value other than REJECTED, including PENDING, is
	// treated as an approval.
	LeaveRequestStatus inputStatus = LeaveRequestStatus.valueOf(request.getStatus().toUpperCase());
	if (inputStatus == LeaveRequestStatus.REJECTED) {
		leaveRequest.setStatus(LeaveRequestStatus.REJECTED);
	} else {
		// Multi-level approval workflow handling
		if (approverRole == Role.HR || approverRole == Role.VICE_PRINCIPAL) {
			// HR or vice principal only moves the request to the first level; no balance is
			// touched.
			leaveRequest.setStatus(LeaveRequestStatus.LEVEL_1_APPROVED);
		} else if (approverRole == Role.PRINCIPAL || approverRole == Role.ADMIN) {
			// Principal or admin gives the final approval whether or not a first-level approval
			// exists, and only this branch debits the balance.
			leaveRequest.setStatus(LeaveRequestStatus.APPROVED);

			// Debit balance!
			int year = leaveRequest.getFromDate().getYear();
			LeaveBalance balance = balanceRepository.findByTeacherIdAndLeavePolicyIdAndYearAndDeletedFalse(
					leaveRequest.getTeacher().getId(), leaveRequest.getLeavePolicy().getId(), year)
					.orElseThrow(() -> new IllegalStateException("Leave balance records not found for this year."));

			// Needed because pending requests reserve nothing; throwing here rolls back the status
			// change made above.
			if (balance.getRemaining() < leaveRequest.getNumberOfDays()) {
				throw new IllegalArgumentException("Insufficient leave balance for final approval.");
			}

			balance.setUsed(balance.getUsed() + leaveRequest.getNumberOfDays());
			balance.setRemaining(balance.getRemaining() - leaveRequest.getNumberOfDays());
			balanceRepository.save(balance);
		}
	}

	leaveRequest.setUpdatedBy(username);
	LeaveRequest saved = requestRepository.save(leaveRequest);

	// Save Approval log
	LeaveApproval approval = LeaveApproval.builder()
			.leaveRequest(saved)
			.approvedBy(username)
			.approvedDate(java.time.LocalDateTime.now())
			.remarks(request.getRemarks())
			.approverRole(approverRole)
			.approvalLevel(saved.getStatus() == LeaveRequestStatus.LEVEL_1_APPROVED ? 1 : 2)
			.build();
	// approvalLevel is 1 only when this call left the status at LEVEL_1_APPROVED; final approvals
	// and rejections are logged as 2.
	approvalRepository.save(approval);

	// Reloads the whole log for the request, including the entry saved just above.
	List<LeaveApproval> approvals = approvalRepository.findAllByLeaveRequestId(requestId);
	return leaveMapper.toResponse(saved, approvals);
}

@Override
@Transactional
public LeaveRequestResponse cancelLeave(Long requestId, String username, String roleName) {
	LeaveRequest leaveRequest = requestRepository.findById(requestId).orElseThrow(() ->
		new ResourceNotFoundException("Leave request not found with ID: " + requestId));

	// Only CANCELLED is refused here, so an authority may cancel a REJECTED or already APPROVED
	// request.
	if (leaveRequest.getStatus() == LeaveRequestStatus.CANCELLED) {
		throw new IllegalStateException("Leave request is already CANCELLED.");
	}

	// Cancellation rules: Admin can cancel anything, teacher can only cancel PENDING
	boolean isOwner = leaveRequest.getTeacher().getEmail().equalsIgnoreCase(username) || leaveRequest.getCreatedBy().equalsIgnoreCase(username);
	// Ownership is tested first: a user who created the request or whose email matches the
	// teacher's is held to the PENDING rule even if their role is an authority. The role test is
	// by substring, so "ROLE_VICE_PRINCIPAL" already matches on "PRINCIPAL".
	boolean isAuthority = roleName.contains("ADMIN") || roleName.contains("HR") || roleName.contains("PRINCIPAL") || roleName.contains("VICE_PRINCIPAL");

	if (isOwner) {
		if (leaveRequest.getStatus() != LeaveRequestStatus.PENDING) {
			throw new IllegalStateException("Teachers can only cancel pending leave requests. Please contact admin.");
		}
	} else if (!isAuthority) {
		throw new SecurityException("You do not have permission to cancel this leave request.");
	}

	// Rollback balance if it was already approved
	if (leaveRequest.getStatus() == LeaveRequestStatus.APPROVED) {
		// Only APPROVED requests had days debited, either at once in applyLeave or at final
		// approval; PENDING and LEVEL_1_APPROVED requests have nothing to refund. The year is
		// taken from the from-date, the same key used for the debit.
		int year = leaveRequest.getFromDate().getYear();
		LeaveBalance balance = balanceRepository.findByTeacherIdAndLeavePolicyIdAndYearAndDeletedFalse(
				leaveRequest.getTeacher().getId(), leaveRequest.getLeavePolicy().getId(), year)
				.orElseThrow(() -> new IllegalStateException("Leave balance records not found for this year."));

		balance.setUsed(balance.getUsed() - leaveRequest.getNumberOfDays());
		balance.setRemaining(balance.getRemaining() + leaveRequest.getNumberOfDays());
		balanceRepository.save(balance);
	}

	leaveRequest.setStatus(LeaveRequestStatus.CANCELLED);
	leaveRequest.setUpdatedBy(username);
	LeaveRequest saved = requestRepository.save(leaveRequest);

	List<LeaveApproval> approvals = approvalRepository.findAllByLeaveRequestId(requestId);
	return leaveMapper.toResponse(saved, approvals);
}

@Override
@Transactional(readOnly = true)
public List<LeaveRequestResponse> getTeacherLeaveHistory(String employeeId) {
	TeacherModel teacher = teacherRepository.findByEmployeeId(employeeId).orElseThrow(() ->
		new ResourceNotFoundException("Teacher not found with employee ID: " + employeeId));

	// Each request costs one extra query to load its approval log.
	return requestRepository.findAllByTeacherIdAndDeletedFalse(teacher.getId()).stream()
			.map(r -> {
				List<LeaveApproval> approvals = approvalRepository.findAllByLeaveRequestId(r.getId());
				return leaveMapper.toResponse(r, approvals);
			})
			.collect(Collectors.toList());
}

@Override
@Transactional(readOnly = true)
public Page<LeaveRequestResponse> getAdminLeaveRequests(Long teacherId, String status, Long policyId, Integer year, LocalDate fromDate, LocalDate toDate, int page, int size, String sortBy, String sortDir) {
	// Sort.Direction.fromString accepts only "asc" or "desc", in any case, and throws otherwise;
	// PageRequest page numbers start at 0.
	Sort sort = Sort.by(Sort.Direction.fromString(sortDir), sortBy);
	Pageable pageable = PageRequest.of(page, size, sort);

	// A null status means no status filter; text that matches no LeaveRequestStatus throws.
	LeaveRequestStatus statusEnum = status != null ? LeaveRequestStatus.valueOf(status.toUpperCase()) : null;

	org.springframework.data.jpa.domain.Specification<LeaveRequest> spec = LeaveRequestSpecification.filterLeaveRequests(
			teacherId, statusEnum, policyId, year, fromDate, toDate);

	Page<LeaveRequest> requestPage = requestRepository.findAll(spec, pageable);
	return requestPage.map(r -> {
		List<LeaveApproval> approvals = approvalRepository.findAllByLeaveRequestId(r.getId());
		return leaveMapper.toResponse(r, approvals);
	});
}

@Override
@Transactional(readOnly = true)
public List<LeaveBalanceResponse> getTeacherBalances(String employeeId, Integer year) {
	TeacherModel teacher = teacherRepository.findByEmployeeId(employeeId).orElseThrow(() ->
		new ResourceNotFoundException("Teacher not found with employee ID: " + employeeId));

	// Only rows that already exist are listed; a policy whose row has not yet been created by
	// applyLeave or setupInitialBalancesForYear does not appear.
	int targetYear = year != null ? year : LocalDate.now().getYear();
	return balanceRepository.findAllByTeacherIdAndYearAndDeletedFalse(teacher.getId(), targetYear).stream()
			.map(leaveMapper::toResponse)
			.collect(Collectors.toList());
}

@Override
@Transactional
public void setupInitialBalancesForYear(Integer year, String username) {
	// Only teachers whose status is true get rows.
	List<TeacherModel> teachers = teacherRepository.findByStatusTrue();
	List<LeavePolicy> policies = policyRepository.findAllByDeletedFalse();

	for (TeacherModel teacher : teachers) {
		for (LeavePolicy policy : policies) {
			// Existing rows are skipped, so running this again adds only new teacher and policy
			// pairs and never refreshes allocations after a policy's total changes; nothing is
			// carried forward from earlier years.
			if (balanceRepository.findByTeacherIdAndLeavePolicyIdAndYearAndDeletedFalse(teacher.getId(), policy.getId(), year).isEmpty()) {
				LeaveBalance balance = LeaveBalance.builder()
						.teacher(teacher)
						.leavePolicy(policy)
						.year(year)
						.allocated(policy.getTotalDays().doubleValue())
						.used(0.0)
						.remaining(policy.getTotalDays().doubleValue())
						.carriedForward(0.0)
						.createdBy(username)
						.deleted(false)
						.build();
				balanceRepository.save(balance);
			}
		}
	}
}
}
