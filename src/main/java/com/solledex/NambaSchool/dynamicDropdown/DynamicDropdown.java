/*
 * JPA entity for a named dropdown that belongs to a module and a school. Its option strings are
 * kept in a separate dropdown_values table, joined by dropdown_id. Hibernate fills createdAt on
 * insert and lastModified on each update, so neither needs to be set by hand.
 */
package com.solledex.NambaSchool.dynamicDropdown;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Entity
@Table(name = "dynamic_dropdown")
@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DynamicDropdown {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "school_id")
    private Long schoolId;

    @Column(name = "module_name")
    private String moduleName;

    @Column(name = "dropdown_name")
    private String dropdownName;

    /**
     * The values have no entity of their own, and replacing the list rewrites this dropdown's rows
     * in dropdown_values; without an order column, their order is not stored.
     */
    @ElementCollection
    @CollectionTable(name = "dropdown_values", joinColumns = @JoinColumn(name = "dropdown_id"))
    @Column(name = "value")
    private List<String> dropdownValues;

    @Column(name = "status")
    private Boolean status = true;

    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    private LocalDateTime createdAt;

    @UpdateTimestamp
    @Column(name = "last_modified")
    private LocalDateTime lastModified;
}
