/*
 * Maps the games table as a JPA entity, one row per game, and links each game to ClassEntity rows
 * through a join table. Lombok generates the constructors, builder, accessors, equals, hashCode
 * and toString that the mapper and service use.
 */
package com.solledex.NambaSchool.games;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.Lob;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.Table;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "games")
@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode
@Getter
@Setter
@Builder
public class Games {

    /**
     * Left null when a new game is built, and the database assigns it on insert through an
     * identity column.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "games_name", nullable = false)
    private String gamesName;

    @Lob
    @Column(name = "sub_title", columnDefinition = "TEXT")
    private String subTitle;

    @Column(name = "no_of_teams")
    private Long noOfTeams;

    /**
     * A game may belong to many classes, and a class to many games. game_class_mapping holds one
     * row for each pair, with game_id and class_id.
     */
    @ManyToMany
    @JoinTable(name = "game_class_mapping",
            joinColumns = @JoinColumn(name = "game_id"),
            inverseJoinColumns = @JoinColumn(name = "class_id"))
    private List<ClassEntity> classEntities;

    @Lob
    @Column(name = "description", columnDefinition = "TEXT")
    private String description;
}
