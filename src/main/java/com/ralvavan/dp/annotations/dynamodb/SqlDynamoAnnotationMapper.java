/*
 * Reuses the inherited annotation SQL mapping but creates DynamoAnnotationRepository.Annotation
 * instances for local rows.
 */
package com.ralvavan.dp.annotations.dynamodb;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import app.annotation.db.AnnotationMapper;

public class SqlDynamoAnnotationMapper extends AnnotationMapper {

    @Override
    public IAnnotation create() {
        return new DynamoAnnotationRepository.Annotation();
    }

}
