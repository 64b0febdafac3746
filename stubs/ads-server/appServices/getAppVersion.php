{"version":[{"version_code":2}]}
