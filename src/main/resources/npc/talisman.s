# Run when a talisman is confirmed: names the choice, then starts the unlock and waits for it.
:main
call getTalisman
if 0 metal
call getTalisman
if 1 wood
call getTalisman
if 2 water
call getTalisman
if 3 fire
str Phép Thổ
goto start
:metal
str Phép Kim
goto start
:wood
str Phép Mộc
goto start
:water
str Phép Thủy
goto start
:fire
str Phép Hỏa
:start
bool true
call setCue
bool true
call startTalisman
end
