package cc.pribetia.spritz.feature.fieldsensor
