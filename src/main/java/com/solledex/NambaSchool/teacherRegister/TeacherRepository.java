/*
 * Spring Data repository giving CRUD and paging over TeacherModel rows keyed by their Long id.
 */
package com.solledex.NambaSchool.teacherRegister;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TeacherRepository extends JpaRepository<TeacherModel,Long>
{
    
}
