/*
 * Persistent fee record for one academic year, linked to any number of classes through the
 * fees_class_mapping join table and owning its fee categories and splitups. The two add methods
 * put a child in its list and also set the child's back-reference, since the child's
 * feesInformation field holds the mapping. Before each insert or update the total is recomputed
 * from the categories, so any total set by hand is overwritten.
 */
package com.solledex.NambaSchool.feesInformation;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.feesTemplate.FeesCategory;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Data
@AllArgsConstructor
@NoArgsConstructor
@Table(name = "fees_information")
@Builder
public class FeesInformation {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "academic_id", nullable = false)
    private AcademicYear academicYear;

    @ManyToMany
    @JoinTable(
            name = "fees_class_mapping",
            joinColumns = @JoinColumn(name = "fees_id"),
            inverseJoinColumns = @JoinColumn(name = "class_entity_id")
    )
    private List<ClassEntity> classEntities = new ArrayList<>();

    @Column(name = "total")
    private Double total;

    /**
     * Cascade ALL with orphan removal means saving this record also saves its categories, and
     * dropping a category from the list deletes its row.
     */
    @OneToMany(mappedBy = "feesInformation", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<FeesCategory> feesCategories = new ArrayList<>();

    @OneToMany(mappedBy = "feesInformation", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<Splitup> splitups = new ArrayList<>();

    @PrePersist
    @PreUpdate
    public void calculateTotalFees(){
        if (feesCategories != null && !feesCategories.isEmpty()) {
            this.total = feesCategories.stream()
                    .mapToDouble(fc -> fc.getAmount() != null ? fc.getAmount().doubleValue() : 0)
                    .sum();
        } else {
            this.total = 0.0;
        }
    }


    /**
     * Use these instead of adding to the lists directly, or the child's foreign key is left unset.
     */
    public void addFeesCategory(FeesCategory category) {
        feesCategories.add(category);
        category.setFeesInformation(this);
    }

    public void addSplitup(Splitup splitup) {
        splitups.add(splitup);
        splitup.setFeesInformation(this);
    }
}
