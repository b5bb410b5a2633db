package com.solledex.NambaSchool.gamesRegister;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A games registration for some classes. Only the register is saved: its participants are
 * written, and deleted, with it through the cascade. Participants dropped by an update are
 * removed as orphans.
 */
@Entity
@Table(name = "games_register")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class GamesRegister {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "title")
    private String title;

    @Column(name = "description")
    private String description;

    @ManyToMany
    @JoinTable(name = "games_register_class_mapping",
            joinColumns = @JoinColumn(name = "games_register_id"),
            inverseJoinColumns = @JoinColumn(name = "class_id"))
    private List<ClassEntity> classEntity;

    /**
     * Left out of equals, hashCode and toString: each participant refers back to this register.
     */
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    @OneToMany(mappedBy = "gamesRegister", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<Participants> participants;
}
