echo "hello from dataq $(date '+%Y-%m-%d %H:%M:%S')"
