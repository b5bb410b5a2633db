/*
 * Service layer for teacher records: it turns incoming TeacherDto requests into TeacherModel
 * objects and hands them to TeacherDao for storage, lookup, deletion and update. Create and update
 * follow one rule: they copy only the DTO fields that are non-null. Lookups and deletes wrap their
 * outcome in an ApplicationResponse with a status word and a message, while save, list and update
 * return the model directly. Each method catches any exception and rethrows it as a
 * RuntimeException carrying the original message text.
 */
package com.solledex.NambaSchool.teacherRegister;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TeacherServiceImpl implements TeacherService {

    @Autowired
    private TeacherDao teacherDao;

    /**
     * Builds a new model from the request and persists it, returning what teacherDao.saveteacher
     * gives back rather than the local model.
     */
    @Override
    public TeacherModel saveteacher(TeacherDto request) {
        try {
            TeacherModel model = new TeacherModel();
            // A field is copied only when the request supplies it, so a null leaves the new
            // model's field at whatever TeacherModel starts with.
            if(request.getFirstName() != null){
                model.setFirstName(request.getFirstName());
            }
            if(request.getLastName() != null){
                model.setLastName(request.getLastName());
            }
            if(request.getDateOfBirth() != null){
                model.setDateOfBirth(request.getDateOfBirth());
            }
            if(request.getGender() != null){
                model.setGender(request.getGender());
            }
            if(request.getMobile() != null) {
                model.setMobile(request.getMobile());
            }
            if(request.getEmail() != null) {
                model.setEmail(request.getEmail());
            }
            if(request.getPermanentAddress() != null) {
                model.setPermanentAddress(request.getPermanentAddress());
            }
            if(request.getCurrentAddress() != null) {
                model.setCurrentAddress(request.getCurrentAddress());
            }
            if(request.getCity() != null){
                model.setCity(request.getCity());
            }
            if(request.getState() != null) {
                model.setState(request.getState());
            }
            if(request.getZipCode() != null) {
                model.setZipCode(request.getZipCode());
            }
            if(request.getDegree() != null) {
                model.setDegree(request.getDegree());
            }
            if(request.getInstitution() != null) {
                model.setInstitution(request.getInstitution());
            }
            if(request.getYearofcompletion() != null) {
                model.setYearofcompletion(request.getYearofcompletion());
            }
            if(request.getResume() != null) {
                model.setResume(request.getResume());
            }
            if(request.getPhoto() != null){
                model.setPhoto(request.getPhoto());
            }
            return teacherDao.saveteacher(model);
        }catch (Exception e) {
            // The original exception is not attached as a cause; only its message survives,
            // appended to this text.
            throw new RuntimeException("An error occurred while save teacher"+e.getMessage());
        }
    }

    @Override
    public List<TeacherModel> getAll() {
        try {
            List<TeacherModel> list = teacherDao.getAll();
            return list;
        }catch (Exception e) {
            throw new RuntimeException("An error occurred while getAll teacher"+e.getMessage());
        }
    }

    /**
     * A missing teacher is not an exception here. An empty lookup yields an "Error" response with
     * Optional.empty(), and a hit yields "Success" with the same Optional, so callers must check
     * the status string.
     */
    @Override
    public ApplicationResponse<Optional<TeacherModel>> findByTeacherId(Long teacherId) {
        try {
            Optional<TeacherModel> optional = teacherDao.findByTeacherId(teacherId);
            if(optional.isEmpty()){
                return new ApplicationResponse<>("Error","teacher not found",Optional.empty());
            }
            return new ApplicationResponse<>("Success","teacher found successfully",optional);
        }catch (Exception e) {
            throw new RuntimeException("An error occurred while find by teacher id"+e.getMessage());
        }
    }

    /**
     * Answers "Success" with null data whenever the DAO call returns normally, without checking
     * whether a row existed.
     */
    @Override
    public ApplicationResponse<TeacherModel> deleteByTeacherId(Long teacherId) {
        try {
            teacherDao.deleteByTeacherId(teacherId);
            return new ApplicationResponse<>("Success","Teacher id is delete successfully",null);
        }catch (Exception e) {
            throw new RuntimeException("An error occurred while delete by id teacher"+e.getMessage());
        }
    }

    /**
     * Partial update: it loads the stored teacher, overwrites only the fields the request sets,
     * and saves the merged model. For example, a request with only email set changes the email and
     * leaves the name, address and the rest as stored. A null in the request therefore never
     * clears a field.
     */
    @Override
    public TeacherModel updateTeacherById(TeacherDto request, Long teacherId) {
        try {
            Optional<TeacherModel> optional = teacherDao.findByTeacherId(teacherId);
            // If no teacher has this id, get() throws NoSuchElementException, which the catch
            // below turns into a RuntimeException.
            TeacherModel model = optional.get();

            if (request.getFirstName() != null) model.setFirstName(request.getFirstName());
            if (request.getLastName() != null) model.setLastName(request.getLastName());
            if (request.getDateOfBirth() != null) model.setDateOfBirth(request.getDateOfBirth());
            if (request.getGender() != null) model.setGender(request.getGender());
            if (request.getMobile() != null) model.setMobile(request.getMobile());
            if (request.getEmail() != null) model.setEmail(request.getEmail());
            if (request.getPermanentAddress() != null) model.setPermanentAddress(request.getPermanentAddress());
            if (request.getCurrentAddress() != null) model.setCurrentAddress(request.getCurrentAddress());
            if (request.getCity() != null) model.setCity(request.getCity());
            if (request.getState() != null) model.setState(request.getState());
            if (request.getZipCode() != null) model.setZipCode(request.getZipCode());
            if (request.getDegree() != null) model.setDegree(request.getDegree());
            if (request.getInstitution() != null) model.setInstitution(request.getInstitution());
            if (request.getYearofcompletion() != null) model.setYearofcompletion(request.getYearofcompletion());
            if (request.getResume() != null) model.setResume(request.getResume());
            if (request.getPhoto() != null) model.setPhoto(request.getPhoto());
            // The merged object is the loaded model, not a new one, so it reaches the DAO with the
            // identifier it was read with.
            return teacherDao.updateTeacherById(model);
        }catch (Exception e) {
            throw new RuntimeException("An error occurred whille update teacher"+e.getMessage());
        }
    }
}
