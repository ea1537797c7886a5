// Stand-in for the web security filter's record of an uploaded file, as saved on disk; the
// filter puts the list of them in the request attribute MULTIPART_FORM_REQUEST.
package com.adventnet.iam.security;

import java.io.File;

public class UploadedFileItem
{
    private final File uploadedFile;

    public UploadedFileItem(File uploadedFile)
    {
        this.uploadedFile = uploadedFile;
    }

    public File getUploadedFile()
    {
        return uploadedFile;
    }
}
